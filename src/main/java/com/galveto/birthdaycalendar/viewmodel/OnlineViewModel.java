package com.galveto.birthdaycalendar.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.firebase.ui.firestore.paging.FirestorePagingAdapter;
import com.galveto.birthdaycalendar.room.OnlineWishDataRepository;
import com.galveto.birthdaycalendar.utils.OnlineWish;
import com.galveto.birthdaycalendar.utils.models.Language;

import java.util.List;

/**
 * ViewModel class which contains method which is essential for Online Birthday Wishes Data
 */
public class OnlineViewModel extends AndroidViewModel {

    private LiveData<List<Language>> TagWishes;

    /**
     * Public and never set here; the owner assigns it, and clears it when its view is destroyed.
     */
    public FirestorePagingAdapter<OnlineWish, RecyclerView.ViewHolder> mAdapter;

    /**
     * Loading is triggered before the LiveData is taken from the repository, and each new
     * ViewModel triggers it again.
     */
    public OnlineViewModel(@NonNull Application application) {
        super(application);
        OnlineWishDataRepository.loadCategories();
        TagWishes = OnlineWishDataRepository.getTagWishesData();
    }

    public LiveData<List<Language>> getTagWishes() {
        return TagWishes;
    }
}
