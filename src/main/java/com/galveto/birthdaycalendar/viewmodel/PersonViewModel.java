/*
 * Supplies the birthday list screen with three LiveData streams: every stored person, the people
 * matching the current filter text, and today's online birthdays. setFilter drives the filter
 * stream, so each new query replaces the repository search being observed. Today's online
 * birthdays come from the shared repository's cached list when present; otherwise they are fetched
 * for today's month-day key, stored back in that cache and then posted.
 */
package com.galveto.birthdaycalendar.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.galveto.birthdaycalendar.room.OnlineBirthdaysDataRepository;
import com.galveto.birthdaycalendar.room.PersonDataRepository;
import com.galveto.birthdaycalendar.room.views.PersonDetails;
import com.galveto.birthdaycalendar.utils.models.OnlineBirthdayUser;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * ViewModel class which contains method which is essential for Birthday List Activity
 */
public class PersonViewModel extends AndroidViewModel {

    private final LiveData<List<PersonDetails>> mAllPerson;
    private final LiveData<List<PersonDetails>> searchByLiveData;

    private final MutableLiveData<String> filterLiveData = new MutableLiveData<>();

    private final MutableLiveData<List<OnlineBirthdayUser>> mOnlineBirthdays = new MutableLiveData<>();


    public PersonViewModel(@NonNull Application application) {
        super(application);
        PersonDataRepository repository = new PersonDataRepository(application);
        mAllPerson = repository.getPersonList();
        // switchMap runs searchPersonBy again for each new filter value and stops following the
        // previous query's LiveData; nothing is emitted until setFilter is first called.
        searchByLiveData = Transformations.switchMap(filterLiveData, repository::searchPersonBy);

        OnlineBirthdaysDataRepository onlineRepository = OnlineBirthdaysDataRepository.getInstance();
        if (onlineRepository.getTodayBirthday() != null) {
            mOnlineBirthdays.postValue(onlineRepository.getTodayBirthday());
        } else {
            // The key is month then day, for example 0305 for 5 March, whatever the year;
            // Locale.ENGLISH keeps the digits ASCII.
            String today = new SimpleDateFormat("MMdd", Locale.ENGLISH).format(Calendar.getInstance().getTime());
            onlineRepository.getBirthdays(today)
                    .addOnSuccessListener(documentSnapshot -> {
                        List<OnlineBirthdayUser> users = onlineRepository.parseBirthdays(documentSnapshot);
                        // Storing the parsed users in the shared repository lets later instances
                        // skip this fetch. No failure listener is attached, so if the fetch fails
                        // the LiveData keeps no value.
                        onlineRepository.updateTodayBirthday(users);
                        mOnlineBirthdays.postValue(onlineRepository.getTodayBirthday());
                    });

        }
    }


    public LiveData<List<PersonDetails>> getSearchBy() {
        return searchByLiveData;
    }

    public void setFilter(String queryFilter) {
        filterLiveData.setValue(queryFilter);
    }

    public String getFilter() {
        // Returns null before the first setFilter call.
        return filterLiveData.getValue();
    }

    public LiveData<List<PersonDetails>> getAllPerson() {
        return mAllPerson;
    }

    public LiveData<List<OnlineBirthdayUser>> getOnlineBirthdays() {
        return mOnlineBirthdays;
    }
}
