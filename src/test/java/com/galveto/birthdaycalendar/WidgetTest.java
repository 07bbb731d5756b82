/*
 * Checks the home-screen birthday widget. placeWidget creates a BirthdayWidget through
 * ShadowAppWidgetManager, takes its list, and fills that list from the RemoteViewsFactory that
 * BirthdaysWidgetService returns, wrapping the inflated rows in a plain adapter. Each test adds
 * people with TestApp.addPerson first, then clicks rows or buttons and reads the intent started
 * from the application. setUp resets the app's singletons so the database starts empty for every
 * test.
 */
package com.galveto.birthdaycalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.galveto.birthdaycalendar.widget.BirthdayWidget;
import com.galveto.birthdaycalendar.widget.BirthdaysWidgetService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    /**
     * Application context used to create the widget, inflate rows and build intents.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private ListView list;
    /**
     * Inflated row views in factory order; the adapter and the assertions both read this list.
     */
    private final List<View> rows = new ArrayList<>();

    @Before
    public void setUp() {
        TestApp.reset();
    }

    /** Places the widget and fills its list as the launcher does, from the factory the service hands out. */
    private void placeWidget() {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        View widget = widgets.getViewFor(widgets.createWidget(BirthdayWidget.class, R.layout.birthday_widget));
        // A title starting with "Today's birthdays (" shows the provider filled the layout when
        // the widget was created.
        assertTrue(((TextView) widget.findViewById(R.id.widget_title)).getText().toString().startsWith("Today's birthdays ("));
        list = widget.findViewById(R.id.appwidget_list);
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(BirthdaysWidgetService.class)
                .onGetViewFactory(new Intent(app, BirthdaysWidgetService.class));
        // Follows a launcher's order: onCreate, then onDataSetChanged to load the data, before
        // getCount and getViewAt are asked.
        factory.onCreate();
        factory.onDataSetChanged();
        for (int i = 0; i < factory.getCount(); i++) {
            RemoteViews row = factory.getViewAt(i);
            // Marks each row as a collection child so that fill-in click intents set on it take
            // effect when it is applied.
            row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
            rows.add(row.apply(app, list));
        }
        // A plain adapter over the already inflated rows, so performItemClick reaches the list's
        // click handling with the real row views.
        list.setAdapter(new BaseAdapter() {
            public int getCount() { return rows.size(); }
            public Object getItem(int p) { return rows.get(p); }
            public long getItemId(int p) { return p; }
            public View getView(int p, View v, ViewGroup g) { return rows.get(p); }
        });
        // Measures and lays out the widget at 600 by 600 pixels so the list and its empty view
        // have a size.
        int size = View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY);
        widget.measure(size, size);
        widget.layout(0, 0, 600, 600);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Idles so a click's posted work has run, then reads the last activity started from the
     * application context, where widget clicks start them.
     */
    private Intent started() {
        TestApp.idle(0);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void widgetListsTodaysBirthdaysWithAgeAndActions() {
        // Ann and Bob have birthdays today (28 and 1 years ago) and Cid tomorrow, so only 2 rows
        // appear. Ann has two numbers separated by ";", and Bob has none.
        TestApp.addPerson("Ann", 28, 0, "111;222");
        int bob = TestApp.addPerson("Bob", 1, 0, null);
        TestApp.addPerson("Cid", 12, 1, "333");
        placeWidget();
        assertEquals(2, rows.size());
        assertEquals("Ann", text(rows.get(0), R.id.item_widget_name));
        // Age is given in whole years, singular for one: "28 years" and "1 year".
        assertEquals("28 years", text(rows.get(0), R.id.item_widget_age));
        assertEquals("1 year", text(rows.get(1), R.id.item_widget_age));
        // Without a phone there are no call and message buttons
        assertEquals(View.GONE, rows.get(1).findViewById(R.id.item_person_today_call).getVisibility());
        assertEquals(View.GONE, rows.get(1).findViewById(R.id.item_person_today_message).getVisibility());

        rows.get(0).findViewById(R.id.item_person_today_call).performClick();
        Intent call = started();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        // Only the first of Ann's numbers, "111", is dialled.
        assertEquals("tel:111", call.getDataString());
        rows.get(0).findViewById(R.id.item_person_today_message).performClick();
        Intent sms = started();
        assertEquals("sms:111", sms.getDataString());
        // The SMS body is the default wish resource, since no preference is stored in this test.
        assertEquals(app.getString(R.string.pref_default_wish_default), sms.getStringExtra("sms_body"));
        // Clicking Bob's row opens PersonDetailsActivity with his database id in the "id" extra.
        list.performItemClick(rows.get(1), 1, 1);
        Intent profile = started();
        assertEquals(PersonDetailsActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(bob, profile.getIntExtra("id", 0));

        // A second widget placed: the first one's rows still answer.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Placing another widget must leave the first widget's row clicks working.
        widgets.createWidget(BirthdayWidget.class, R.layout.birthday_widget);
        list.performItemClick(rows.get(1), 1, 1);
        assertEquals(bob, started().getIntExtra("id", 0));
    }

    @Test
    public void widgetShowsItsEmptyViewWhenNobodyHasABirthdayToday() {
        TestApp.addPerson("Cid", 12, 1, "333");
        placeWidget();
        assertTrue(rows.isEmpty());
        // With no rows, the list shows the widget's appwidget_empty view.
        assertEquals(R.id.appwidget_empty, list.getEmptyView().getId());
        assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
    }
}
