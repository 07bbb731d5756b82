package com.galveto.birthdaycalendar.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.List;

public class SelectOnlineViewModel extends AndroidViewModel {

    /**
     * No value is set in this class, so observers of getBirthdayWishes receive nothing from it.
     */
    private MutableLiveData<List<String>> mBirthdayWishes = new MutableLiveData<>();

    public SelectOnlineViewModel(@NonNull Application application) {
        super(application);

    }

    public LiveData<List<String>> getBirthdayWishes() {
        return mBirthdayWishes;
    }
}
