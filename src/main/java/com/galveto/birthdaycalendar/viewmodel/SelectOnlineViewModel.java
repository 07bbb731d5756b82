/*
 * Loads the text field of every Firestore wish document that matches the language, category and
 * status filters, newest by creation time first, and exposes that list as LiveData. The query runs
 * once per ViewModel, and nothing is posted if it fails.
 */
package com.galveto.birthdaycalendar.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

import java.util.ArrayList;
import java.util.List;

public class SelectOnlineViewModel extends AndroidViewModel {

    /**
     * The texts of the approved English birthday wishes, newest first, posted once loaded.
     */
    private MutableLiveData<List<String>> mBirthdayWishes = new MutableLiveData<>();

    public SelectOnlineViewModel(@NonNull Application application) {
        super(application);
        FirebaseFirestore.getInstance().collection("Wishes")
                .whereEqualTo("lang", "eng")
                .whereEqualTo("category", "birthday")
                .whereEqualTo("status", "approved")
                .orderBy("created", Query.Direction.DESCENDING)
                .get().addOnSuccessListener(snapshot -> {
                    List<String> wishes = new ArrayList<>();
                    // A document without a text field adds null, so the list keeps one entry per
                    // document.
                    for (DocumentSnapshot value : snapshot.getDocuments())
                        wishes.add(value.getString("text"));
                    // The whole list is posted at once; an empty result posts an empty list rather
                    // than leaving the LiveData unset.
                    mBirthdayWishes.postValue(wishes);
                });
    }

    public LiveData<List<String>> getBirthdayWishes() {
        return mBirthdayWishes;
    }
}
