// Stand-in for FirebaseUI Firestore's FirestorePagingOptions (firebase-ui-firestore, not served
// here): the query, paging config, parser and lifecycle owner of a FirestorePagingAdapter.
package com.firebase.ui.firestore.paging;

import androidx.lifecycle.LifecycleOwner;
import androidx.paging.PagingConfig;

import com.firebase.ui.firestore.SnapshotParser;
import com.google.firebase.firestore.Query;

public final class FirestorePagingOptions<T> {
    final Query query;
    final PagingConfig config;
    final SnapshotParser<T> parser;
    final LifecycleOwner owner;

    private FirestorePagingOptions(Query query, PagingConfig config, SnapshotParser<T> parser, LifecycleOwner owner) {
        this.query = query;
        this.config = config;
        this.parser = parser;
        this.owner = owner;
    }

    public static final class Builder<T> {
        private Query query;
        private PagingConfig config;
        private SnapshotParser<T> parser;
        private LifecycleOwner owner;

        public Builder<T> setQuery(Query query, PagingConfig config, SnapshotParser<T> parser) {
            this.query = query;
            this.config = config;
            this.parser = parser;
            return this;
        }

        /**
         * The adapter starts listening when the owner starts and stops when it stops.
         */
        public Builder<T> setLifecycleOwner(LifecycleOwner owner) {
            this.owner = owner;
            return this;
        }

        public FirestorePagingOptions<T> build() {
            return new FirestorePagingOptions<>(query, config, parser, owner);
        }
    }
}
