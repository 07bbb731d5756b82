/*
 * Exposes the stored custom wishes as LiveData. The list is taken once from a repository built in
 * the constructor, so all observers share one stream for the ViewModel's lifetime.
 */
package com.galveto.birthdaycalendar.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.galveto.birthdaycalendar.room.WishDataRepository;
import com.galveto.birthdaycalendar.room.entities.Wish;

import java.util.List;

/**
 * ViewModel class which contains method which is essential for Custom Wishes Activity
 */
public class WishViewModel extends AndroidViewModel {

    private LiveData<List<Wish>> mAllWishes;

    public WishViewModel(@NonNull Application application) {
        super(application);

        WishDataRepository repository = new WishDataRepository(application);

        // The repository is kept only as a local variable; just its LiveData outlives the
        // constructor.
        mAllWishes = repository.getWishList();
    }

    public LiveData<List<Wish>> getAllWishes() {
        return mAllWishes;
    }

}
