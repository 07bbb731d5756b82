// Stand-in for FirebaseUI Firestore's FirestorePagingAdapter (firebase-ui-firestore, not served
// here): a RecyclerView adapter over the snapshots of a query, loaded page by page from the
// (replacement) Firestore store: config.initialLoadSize documents first, then config.pageSize more
// each time a row within config.prefetchDistance of the end is bound. Load states go to the load
// state listeners as Paging's CombinedLoadStates (prepend is always complete).
package com.firebase.ui.firestore.paging;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.paging.CombinedLoadStates;
import androidx.paging.LoadState;
import androidx.paging.LoadStates;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Query;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public abstract class FirestorePagingAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private FirestorePagingOptions<T> options;
    private final List<DocumentSnapshot> snapshots = new ArrayList<>();
    private final List<Function1<CombinedLoadStates, Unit>> loadStateListeners = new ArrayList<>();
    private LoadState refreshState = new LoadState.NotLoading(false);
    private LoadState appendState = new LoadState.NotLoading(false);
    private boolean listening;
    private boolean requested;
    private boolean loading;
    /**
     * Counts the loads started: the result of a load that a newer one replaced is dropped.
     */
    private int generation;

    private final LifecycleEventObserver lifecycleObserver = (owner, event) -> {
        if (event == Lifecycle.Event.ON_START) {
            startListening();
        } else if (event == Lifecycle.Event.ON_STOP) {
            stopListening();
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            owner.getLifecycle().removeObserver(this.lifecycleObserver);
        }
    };

    public FirestorePagingAdapter(@NonNull FirestorePagingOptions<T> options) {
        this.options = options;
        if (options.owner != null) {
            options.owner.getLifecycle().addObserver(lifecycleObserver);
        }
    }

    /**
     * Loads the first page unless it was already asked for.
     */
    public void startListening() {
        listening = true;
        if (!requested) {
            load(true);
        }
    }

    /**
     * Keeps the loaded rows but loads no further pages until started again.
     */
    public void stopListening() {
        listening = false;
    }

    /**
     * Swaps the query: the rows are dropped and the first page of the new query loads as soon as
     * the (new) owner is started.
     */
    public void updateOptions(@NonNull FirestorePagingOptions<T> options) {
        if (this.options.owner != null) {
            this.options.owner.getLifecycle().removeObserver(lifecycleObserver);
        }
        this.options = options;
        generation++;
        snapshots.clear();
        requested = false;
        loading = false;
        refreshState = new LoadState.NotLoading(false);
        appendState = new LoadState.NotLoading(false);
        if (options.owner != null) {
            options.owner.getLifecycle().addObserver(lifecycleObserver);
        } else if (listening) {
            load(true);
        }
    }

    /**
     * Loads the first page again; the rows shown stay until it arrives.
     */
    public void refresh() {
        load(true);
    }

    public void addLoadStateListener(@NonNull Function1<CombinedLoadStates, Unit> listener) {
        loadStateListeners.add(listener);
        listener.invoke(loadStates());
    }

    @Override
    public int getItemCount() {
        return snapshots.size();
    }

    /**
     * Binding a row near the end asks for the next page.
     */
    protected DocumentSnapshot getItem(int position) {
        if (listening && !loading && appendState instanceof LoadState.NotLoading
                && !appendState.getEndOfPaginationReached()
                && position >= snapshots.size() - options.config.prefetchDistance) {
            load(false);
        }
        return snapshots.get(position);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        onBindViewHolder(holder, position, options.parser.parseSnapshot(getItem(position)));
    }

    protected abstract void onBindViewHolder(@NonNull VH holder, int position, @NonNull T model);

    private void load(boolean refresh) {
        int loadGeneration = ++generation;
        requested = true;
        loading = true;
        int size = refresh ? options.config.initialLoadSize : options.config.pageSize;
        Query query = options.query.limit(size);
        if (refresh) {
            refreshState = LoadState.Loading.INSTANCE;
        } else {
            query = query.startAfter(snapshots.get(snapshots.size() - 1));
            appendState = LoadState.Loading.INSTANCE;
        }
        dispatchLoadStates();
        query.get().addOnCompleteListener(task -> {
            if (loadGeneration != generation) {
                return;
            }
            loading = false;
            if (task.isSuccessful()) {
                List<DocumentSnapshot> page = task.getResult().getDocuments();
                if (refresh) {
                    snapshots.clear();
                }
                snapshots.addAll(page);
                refreshState = new LoadState.NotLoading(false);
                appendState = new LoadState.NotLoading(page.size() < size);
                notifyDataSetChanged();
            } else if (refresh) {
                refreshState = new LoadState.Error(task.getException());
            } else {
                appendState = new LoadState.Error(task.getException());
            }
            dispatchLoadStates();
        });
    }

    private CombinedLoadStates loadStates() {
        LoadState prepend = new LoadState.NotLoading(true);
        return new CombinedLoadStates(refreshState, prepend, appendState,
                new LoadStates(refreshState, prepend, appendState), null);
    }

    private void dispatchLoadStates() {
        CombinedLoadStates states = loadStates();
        for (Function1<CombinedLoadStates, Unit> listener : new ArrayList<>(loadStateListeners)) {
            listener.invoke(states);
        }
    }
}
