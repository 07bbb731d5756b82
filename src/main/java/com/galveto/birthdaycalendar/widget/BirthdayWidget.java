package com.galveto.birthdaycalendar.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.RemoteViews;

import androidx.preference.PreferenceManager;

import com.galveto.birthdaycalendar.PersonDetailsActivity;
import com.galveto.birthdaycalendar.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Implementation of App Widget functionality.
 */
public class BirthdayWidget extends AppWidgetProvider {

    public static final String BUTTON_ACTION = "com.galveto.birthdaycalendar.widget.CLICKS";

    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {

        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.birthday_widget);

        // Set up the collection
        views.setRemoteAdapter(R.id.appwidget_list,
                new Intent(context, BirthdaysWidgetService.class));

        // Set template for all Pending Intents to be assigned to dynamically content inside widget
        final Intent i = new Intent(context, BirthdayWidget.class);
        // The template carries no action, so each row's fill-in intent can supply its own action
        // and extras. All widgets share this request-code-0 template; FLAG_UPDATE_CURRENT keeps
        // the one the other widgets already hold working.
        PendingIntent pendingIntentTemplate = PendingIntent.getBroadcast(context, 0, i,
                PendingIntent.FLAG_UPDATE_CURRENT);
        views.setPendingIntentTemplate(R.id.appwidget_list, pendingIntentTemplate);

        // Add date on widget title
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(" (MMM dd, yyyy)",
                Locale.getDefault());
        // The date is fixed when the widget is updated and only changes on the next onUpdate. It
        // shows the default locale's short month, a two-digit day and a four-digit year.
        String date = simpleDateFormat.format(Calendar.getInstance().getTime());
        views.setTextViewText(R.id.widget_title, context.getString(R.string.appwidget_text) + date);

        // Set empty view
        views.setEmptyView(R.id.appwidget_list, R.id.appwidget_empty);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // This keeps the standard widget broadcasts, such as APPWIDGET_UPDATE, routed to onUpdate.
        super.onReceive(context, intent);
        // A bare broadcast has no action, and switching on a null String throws
        // NullPointerException.
        if (intent.getAction() != null) {
            switch (intent.getAction()) {
                case "com.galveto.birthdaycalendar.widget.action.call":
                    Intent intentCall = new Intent(Intent.ACTION_DIAL);
                    // The phone extra comes from the row's fill-in intent and holds a single
                    // number.
                    intentCall.setData(Uri.parse("tel:" + intent.getStringExtra("phone")));
                    // A receiver context has no task, so starting an activity needs
                    // FLAG_ACTIVITY_NEW_TASK.
                    intentCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intentCall);
                    break;
                case "com.galveto.birthdaycalendar.widget.action.message":
                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(
                            context);
                    // If the user never set a wish message, the default string resource is used.
                    String wishMessage = sharedPref.getString(
                            context.getString(R.string.pref_default_wish_key),
                            context.getString(R.string.pref_default_wish_default));

                    Intent smsIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("sms:" + intent.getStringExtra("phone")));
                    // sms_body pre-fills the message text in the SMS app.
                    smsIntent.putExtra("sms_body", wishMessage);
                    smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(smsIntent);
                    break;
                case "com.galveto.birthdaycalendar.widget.action.profile":
                    // Zero is treated as a missing id, so a person stored with ID 0 never opens a
                    // profile.
                    int id = intent.getIntExtra("id", 0);
                    if (id != 0) {
                        Intent intentProfile = new Intent(context, PersonDetailsActivity.class);
                        intentProfile.putExtra("id", id);
                        // With NO_HISTORY, the details screen is not kept in the back stack after
                        // the user leaves it.
                        intentProfile.setFlags(
                                Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intentProfile);
                    }
                    break;
            }
        }
    }

    @Override
    public void onEnabled(Context context) {
        // Enter relevant functionality for when the first widget is created
    }

    @Override
    public void onDisabled(Context context) {
        // Enter relevant functionality for when the last widget is disabled
    }
}
