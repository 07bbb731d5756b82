/*
 * Admin screen for browsing and editing famous birthdays one calendar day at a time. Picking a
 * date builds a month-day key, fetches that day's list from the repository and shows it in a
 * horizontal list, dropping answers for a date no longer selected. A card tap or the add button
 * opens AddFamousBirthdayActivity; its returned entry replaces the tapped one or is appended, and
 * then the whole list is written back under the selected key. currentPosition, date and
 * onlineBirthdayUsers are the shared state that links the tap, the returned result and the save.
 */
package com.galveto.birthdaycalendar.admin;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CalendarView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.galveto.birthdaycalendar.R;
import com.galveto.birthdaycalendar.adapters.TodayOnlineBirthdayAdapter;
import com.galveto.birthdaycalendar.room.OnlineBirthdaysDataRepository;
import com.galveto.birthdaycalendar.utils.models.OnlineBirthdayUser;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ListFamousBirthdayActivity extends AppCompatActivity {

    /**
     * One repository instance serves both the reads and the writes.
     */
    private final OnlineBirthdaysDataRepository onlineBirthdaysDataRepository = new OnlineBirthdaysDataRepository();
    /**
     * Month-day key with no year, so the same entry list is used for that day every year.
     */
    private String date;
    /**
     * -1 means the next returned entry is appended; a card tap sets it to that card's index.
     */
    private int currentPosition = -1;
    /**
     * Null while a day is loading or after a failed fetch; handleUpdates refuses to save in that
     * state.
     */
    private List<OnlineBirthdayUser> onlineBirthdayUsers;
    private TodayOnlineBirthdayAdapter todayOnlineBirthdayAdapter;

    /**
     * Registered as a field initializer so it exists before the activity starts, as
     * registerForActivityResult requires. Non-OK results are ignored, and errors reading the map
     * are swallowed.
     */
    ActivityResultLauncher<Intent> addFamousBirthdayActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == RESULT_OK) {
            try {
                final HashMap<String, String> hashMap = (HashMap<String, String>) result.getData().getSerializableExtra("birthday");
                if (hashMap != null) {
                    handleUpdates(new OnlineBirthdayUser(hashMap));
                }
            } catch (Exception ignored) {}
        }
    });



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list_famous_birthday);
        setupActionBar();

        // Only card taps are used on this screen; the three social callbacks do nothing.
        todayOnlineBirthdayAdapter = new TodayOnlineBirthdayAdapter(this, new TodayOnlineBirthdayAdapter.TodayOnlineBirthdayInteractionListener() {
            @Override
            public void onCardClick(OnlineBirthdayUser onlineBirthdayUser, int position) {
                currentPosition = position;
                startFamousBirthdayActivity(onlineBirthdayUser);
            }

            @Override
            public void onFacebookListener(String username) {

            }

            @Override
            public void onInstagramListener(String username) {

            }

            @Override
            public void onTwitterListener(String username) {

            }
        });

        final CalendarView calendarView = findViewById(R.id.list_famous_birthday_calendar);
        RecyclerView rv = findViewById(R.id.list_famous_birthday_rv);
        rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rv.setAdapter(todayOnlineBirthdayAdapter);

        final CalendarView.OnDateChangeListener onDateChange = (view, year, month, dayOfMonth) -> {
            // CalendarView months start at zero, hence the +1: tapping the fifth of March gives
            // month 2 and the key "0305".
            date = String.format(Locale.ENGLISH, "%02d%02d", month + 1, dayOfMonth);
            // Clearing first means an edit returning while the new day loads is rejected rather
            // than saved under the new date with the old day's list.
            onlineBirthdayUsers = null;
            // No failure listener is attached, so after a failed fetch the list stays null and
            // edits are refused.
            onlineBirthdaysDataRepository.getBirthdays(date).addOnSuccessListener(documentSnapshot -> {
                // A late answer for a day that is no longer selected is dropped.
                if (!documentSnapshot.getId().equals(date)) return;
                onlineBirthdayUsers = onlineBirthdaysDataRepository.parseBirthdays(documentSnapshot);
                todayOnlineBirthdayAdapter.swapData(onlineBirthdayUsers);
            });
        };
        calendarView.setOnDateChangeListener(onDateChange);
        final Calendar c = Calendar.getInstance();
        calendarView.setDate(c.getTimeInMillis());
        // Past days cannot be picked.
        calendarView.setMinDate(c.getTimeInMillis());
        // The calendar opens on today, so today's list is loaded before any day is tapped.
        onDateChange.onSelectedDayChange(calendarView, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // Back one day and then forward one year sets the end to the day before the same date next
        // year, so no month-day key occurs twice in the selectable range.
        c.add(Calendar.DATE, -1);
        c.add(Calendar.YEAR, 1);
        calendarView.setMaxDate(c.getTimeInMillis());


        View fab = findViewById(R.id.list_famous_birthday_fab);
        fab.setOnClickListener(view -> {
            // Resetting the index makes the returned entry an addition rather than a replacement.
            currentPosition = -1;
            startFamousBirthdayActivity(null);
        });
    }

    private void setupActionBar() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.tabsBackground)));
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void startFamousBirthdayActivity(OnlineBirthdayUser birthdayUser) {
        final Intent intent = new Intent(this, AddFamousBirthdayActivity.class);
        // With no extra the form opens in add mode.
        if (birthdayUser != null) intent.putExtra("birthday", birthdayUser.toMap());
        addFamousBirthdayActivityResultLauncher.launch(intent);
    }

    private void handleUpdates(OnlineBirthdayUser onlineBirthdayUser) {
        // With no fetched list (still loading, or the fetch failed) the day's stored list is
        // unknown, so the edit is not written over it.
        if (onlineBirthdayUsers == null) {
            Toast.makeText(this, "The day's list has not loaded", Toast.LENGTH_SHORT).show();
            return;
        }
        // If the index is past the end, for example index 3 in a list of two, the entry is
        // appended instead.
        if (currentPosition != -1 && onlineBirthdayUsers.size() > currentPosition) {
            onlineBirthdayUsers.set(currentPosition, onlineBirthdayUser);
        } else {
            onlineBirthdayUsers.add(onlineBirthdayUser);
        }
        // The same list object is passed back to force a full redraw with the change.
        todayOnlineBirthdayAdapter.swapData(onlineBirthdayUsers);
        saveUpdates();
    }

    private void saveUpdates() {
        // Overwrites the stored list for the selected date with the full local list.
        onlineBirthdaysDataRepository.updateBirthdays(date, onlineBirthdayUsers)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        Toast.makeText(ListFamousBirthdayActivity.this, "Success", Toast.LENGTH_SHORT).show();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // A failure is only logged; the adapter and local list already show the
                        // change even though it was not stored.
                        Log.e("Error", e.getMessage());
                    }
                });
    }
}
