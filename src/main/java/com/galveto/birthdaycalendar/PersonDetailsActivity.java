/*
 * Shows one person from the repository and offers edit and delete. onCreate only binds the views
 * and reads the id, while onResume reloads through loadPerson each time. loadPerson fills the
 * header texts and picture and rebuilds the detail cards for DetailsAdapter. Edit opens
 * PersonAddActivity with the same id, and its changes appear on return. Delete asks for
 * confirmation, then removes the linked ids and the person, refreshes the home-screen widget list
 * and closes the screen.
 */
package com.galveto.birthdaycalendar;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.galveto.birthdaycalendar.adapters.DetailsAdapter;
import com.galveto.birthdaycalendar.room.PersonDataRepository;
import com.galveto.birthdaycalendar.room.entities.LinkedId;
import com.galveto.birthdaycalendar.room.entities.Person;
import com.galveto.birthdaycalendar.room.views.PersonDetails;
import com.galveto.birthdaycalendar.utils.PersonUtils;
import com.galveto.birthdaycalendar.utils.ZodiacHelper;
import com.galveto.birthdaycalendar.utils.models.Details;
import com.galveto.birthdaycalendar.utils.models.DetailsType;
import com.galveto.birthdaycalendar.widget.BirthdayWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * One person's screen: picture, name, next birthday, age and detail cards (phones, emails,
 * birthday, zodiac sign). Started with the person's id in the "id" extra. The header picture
 * carries the transition name "detail:header:image" for the shared element from the lists.
 */
public class PersonDetailsActivity extends AppCompatActivity {
    /**
     * The person's id from the "id" extra, -1 when the extra is absent; every repository call uses
     * it.
     */
    private int _ID;
    private PersonDataRepository repository;
    private DetailsAdapter detailsAdapter;
    private ImageView image;
    private TextView name, next, remaining, age;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActionBar();
        setContentView(R.layout.activity_person_details);
        image = findViewById(R.id.person_details_image);
        name = findViewById(R.id.person_details_name);
        next = findViewById(R.id.person_details_next);
        remaining = findViewById(R.id.person_details_remaining);
        age = findViewById(R.id.person_details_age);
        RecyclerView recyclerView = findViewById(R.id.person_details_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        detailsAdapter = new DetailsAdapter(this);
        recyclerView.setAdapter(detailsAdapter);
        _ID = getIntent().getIntExtra("id", -1);
        repository = new PersonDataRepository(getApplication());
    }

    /**
     * Loads the person on every return, so the screen shows the changes made in the edit screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadPerson();
    }

    private void loadPerson() {
        // The call returns the row directly, so the whole screen is filled in one pass.
        PersonDetails person = repository.getPersonDetails(_ID);
        // The person may have been deleted meanwhile, e.g. when opened from a stale notification.
        if (person == null) {
            finish();
            return;
        }
        setTitle(person.Name);
        name.setText(person.Name);
        next.setText(PersonUtils.GetNextBirthdayFormat(person.NextBirthday));

        // getRemain gives the days until NextBirthday; 0 and 1 get words, any other count the
        // formatted days string.
        int rem = PersonUtils.getRemain(person.NextBirthday);
        if (rem == 0) {
            remaining.setText(R.string.today);
        } else if (rem == 1) {
            remaining.setText(R.string.tomorrow);
        } else {
            remaining.setText(getString(R.string.days, rem));
        }

        // The age the person turns on the next birthday, worded as in the widget.
        int years = PersonUtils.getAge(person.NextBirthday, person.Birthday);
        // 0 and -1 get their own strings and 1 the singular; any other number goes through the
        // years format.
        if (years == 0) {
            age.setText(R.string.born_this_year);
        } else if (years == 1) {
            age.setText(R.string.one_year);
        } else if (years == -1) {
            age.setText(R.string.not_born);
        } else {
            age.setText(getString(R.string.years, years));
        }

        if (person.Image != null) {
            // Glide loads the stored image value and crops it to a circle; the blank placeholder
            // is shown uncropped.
            Glide.with(this).load(person.Image).apply(new RequestOptions().circleCrop()).into(image);
        } else {
            Glide.with(this).load(R.drawable.profile_pic_blank).into(image);
        }

        // Phones and emails are stored ';'-separated, one card each.
        List<Details> details = new ArrayList<>();
        if (person.Phone != null) {
            // Empty pieces from ";;" or blank entries are skipped; e.g. "123; 456;" gives two
            // cards, "123" and "456".
            for (String phone : person.Phone.split(";")) {
                if (!phone.trim().isEmpty()) {
                    details.add(new Details(phone.trim(), DetailsType.PHONE, R.drawable.ic_phone_24dp));
                }
            }
        }
        if (person.Email != null) {
            for (String email : person.Email.split(";")) {
                if (!email.trim().isEmpty()) {
                    details.add(new Details(email.trim(), DetailsType.EMAIL, R.drawable.ic_email_24dp));
                }
            }
        }
        // Cards come in this order: phones, emails, then birthday and zodiac sign, which are
        // always added.
        details.add(new Details(PersonUtils.GetBirthdayFormat(person.Birthday), DetailsType.BIRTHDAY, R.drawable.ic_cake_black_24dp));
        details.add(ZodiacHelper.get(person.Birthday));
        // SwapData replaces the list; notifyDataSetChanged then makes the RecyclerView redraw it
        // on each load.
        detailsAdapter.SwapData(details);
        detailsAdapter.notifyDataSetChanged();
    }

    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Zero elevation removes the bar's shadow above the header.
            actionBar.setElevation(0);
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.tabsBackground)));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_person_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.menu_person_details_edit) {
            // Opened with the same id; onResume reloads the person when the editor returns.
            Intent intent = new Intent(this, PersonAddActivity.class);
            intent.putExtra("id", _ID);
            startActivity(intent);
            return true;
        } else if (id == R.id.menu_person_details_delete) {
            new MaterialAlertDialogBuilder(this)
                    .setTitle(R.string.are_you_sure)
                    .setMessage(getString(R.string.delete_person, name.getText()))
                    .setPositiveButton(R.string.delete, (dialog, which) -> deletePerson())
                    .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Removes the person's contact links, then the person, on the repository's background tasks,
     * and closes the screen.
     */
    private void deletePerson() {
        // Links are removed by person id and type, one call per linked entry, before the person
        // row.
        List<LinkedId> linkedIds = repository.getLinkedIdList(_ID);
        if (linkedIds != null) {
            for (LinkedId linkedId : linkedIds) {
                repository.deleteLinkedId(_ID, linkedId.type);
            }
        }
        // A null entity means the person is already gone, so no delete call is made.
        Person person = repository.getPerson(_ID);
        if (person != null) {
            repository.deletePerson(person);
        }
        // Lets the widget list drop the person; finish then returns to the previous screen.
        RefreshWidget();
        finish();
    }

    private void RefreshWidget() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplication());
        // All placed instances of BirthdayWidget; an empty array when there are none.
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(this, BirthdayWidget.class));
        // Makes each widget's appwidget_list collection reload its data.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.appwidget_list);
    }
}
