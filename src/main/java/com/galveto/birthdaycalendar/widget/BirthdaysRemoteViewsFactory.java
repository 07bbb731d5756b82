/*
 * Supplies the rows of the widget's list. onDataSetChanged reloads the persons field from
 * PersonDataRepository.getTodayBirthday, and getCount, getViewAt and getItemId then read that same
 * list by position. Each row shows a name and an age label, plus fill-in intents whose actions and
 * extras merge into the list's pending-intent template and reach BirthdayWidget.onReceive.
 * onDestroy clears both fields, so no row method may run after it.
 */
package com.galveto.birthdaycalendar.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.galveto.birthdaycalendar.R;
import com.galveto.birthdaycalendar.room.PersonDataRepository;
import com.galveto.birthdaycalendar.room.views.PersonDetails;
import com.galveto.birthdaycalendar.utils.PersonUtils;

import java.util.List;

public class BirthdaysRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    private List<PersonDetails> persons;

    private Context context;

    BirthdaysRemoteViewsFactory(Context context) {
        this.context = context;
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDataSetChanged() {
        PersonDataRepository personDataRepository = new PersonDataRepository(context);
        persons = personDataRepository.getTodayBirthday();
    }

    @Override
    public void onDestroy() {
        persons = null;
        context = null;
    }

    @Override
    public int getCount() {
        // The list is null before the first onDataSetChanged and after onDestroy, which both give
        // zero rows.
        return persons == null ? 0 : persons.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.item_widget);
        PersonDetails person = persons.get(position);
        rv.setTextViewText(R.id.item_widget_name, person.Name);
        // The age picks the label: 0 is "born this year", 1 is singular, -1 means not yet born,
        // and any other value, e.g. 30, fills the years format string.
        int age = PersonUtils.getAge(person.NextBirthday, person.Birthday);
        String text;
        if (age == 0) {
            text = context.getString(R.string.born_this_year);
        } else if (age == 1) {
            text = context.getString(R.string.one_year);
        } else if (age == -1) {
            text = context.getString(R.string.not_born);
        } else {
            text = context.getString(R.string.years, age);
        }
        rv.setTextViewText(R.id.item_widget_age, text);

        // Row views can be reused, so both buttons are set visible or GONE explicitly; without a
        // number no call or message intent is attached.
        if (person.Phone != null && !person.Phone.isEmpty()) {
            rv.setViewVisibility(R.id.item_person_today_message, View.VISIBLE);
            rv.setViewVisibility(R.id.item_person_today_call, View.VISIBLE);
            @SuppressLint("InlinedApi") final Intent fillCallIntent = new Intent();
            // Phone may hold several numbers separated by ';', and only the first is dialled, e.g.
            // "a;b" gives "a".
            fillCallIntent.putExtra("phone", person.Phone.split(";")[0]);
            fillCallIntent.setAction("com.galveto.birthdaycalendar.widget.action.call");
            rv.setOnClickFillInIntent(R.id.item_person_today_call, fillCallIntent);
            @SuppressLint("InlinedApi") final Intent fillMessageIntent = new Intent();
            fillMessageIntent.putExtra("phone", person.Phone.split(";")[0]);
            fillMessageIntent.setAction("com.galveto.birthdaycalendar.widget.action.message");
            rv.setOnClickFillInIntent(
                    R.id.item_person_today_message, fillMessageIntent);
        } else {
            rv.setViewVisibility(R.id.item_person_today_message, View.GONE);
            rv.setViewVisibility(R.id.item_person_today_call, View.GONE);
        }

        @SuppressLint("InlinedApi") final Intent fillIntent = new Intent();
        fillIntent.setAction("com.galveto.birthdaycalendar.widget.action.profile");
        // BirthdayWidget ignores profile clicks whose id is 0.
        fillIntent.putExtra("id", person.ID);
        rv.setOnClickFillInIntent(R.id.item_widget_root, fillIntent);

        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null keeps the default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // The person ID doubles as the stable item id declared by hasStableIds.
        return persons.get(position).ID;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
