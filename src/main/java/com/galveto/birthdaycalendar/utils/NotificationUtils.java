package com.galveto.birthdaycalendar.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.galveto.birthdaycalendar.MainActivity;
import com.galveto.birthdaycalendar.PersonDetailsActivity;
import com.galveto.birthdaycalendar.R;
import com.galveto.birthdaycalendar.room.PersonDataRepository;
import com.galveto.birthdaycalendar.room.views.PersonBasic;
import com.galveto.birthdaycalendar.room.views.PersonDetails;

import java.util.List;

/**
 * Builds and posts the birthday reminders as soon as it is constructed. Today, tomorrow and next
 * week each get their own notification ID and channel, so the three can be shown side by side.
 */
public class NotificationUtils {
    /*
     * This notification ID can be used to access our notification after we've displayed it. Just
     * like its channel ID, this value is unique to the app.
     */
    private static final int BIRTHDAY_REMINDER_NOTIFICATION_ID_1 = 1138;
    /**
     * Each reminder kind has a fixed ID. Posting the same kind again replaces the earlier
     * notification instead of stacking a new one.
     */
    private static final int BIRTHDAY_REMINDER_NOTIFICATION_ID_2 = 1139;
    private static final int BIRTHDAY_REMINDER_NOTIFICATION_ID_3 = 1140;
    private static final String BIRTHDAY_REMINDER_NOTIFICATION_CHANNEL_ID_1 = "reminder_notification_channel_1";
    private static final String BIRTHDAY_REMINDER_NOTIFICATION_CHANNEL_ID_2 = "reminder_notification_channel_2";
    private static final String BIRTHDAY_REMINDER_NOTIFICATION_CHANNEL_ID_3 = "reminder_notification_channel_3";
    /**
     * Base request code of the reminders' PendingIntents; the person's id is added, so the today,
     * tomorrow and week reminders do not replace each other's extras.
     */
    private static final int BIRTHDAY_REMINDER_PENDING_INTENT_ID = 3417;

    /**
     * Construction has side effects: it queries the repository and may post notifications at once.
     */
    public NotificationUtils(Context context) {
        remindBirthday(context);
    }

    /**
     * With exactly one person, a tap opens that person's details using the given id. With two or
     * more, a tap opens the main list and id is ignored.
     */
    private PendingIntent contentIntent(@NonNull final Context context, final int count, final int id) {
        Intent startActivityIntent;
        if (count == 1) {
            startActivityIntent = new Intent(context, PersonDetailsActivity.class);
            startActivityIntent.putExtra("id", id);
        } else {
            startActivityIntent = new Intent(context, MainActivity.class);
        }

        return PendingIntent.getActivity(
                context,
                BIRTHDAY_REMINDER_PENDING_INTENT_ID + id,
                startActivityIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private Bitmap largeIcon(@NonNull final Context context) {
        // Decoded again on every call; nothing is cached between notifications.
        return BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher_round);
    }

    public void remindBirthday(@NonNull final Context context) {
        PersonDataRepository repository = new PersonDataRepository(context);
        // Today's birthdays are always checked; no preference turns this reminder off.
        List<PersonDetails> personDetails = repository.getTodayBirthday();

        if (personDetails != null && personDetails.size() > 0) {
            // The tap target uses only the first person's ID, and only when the list has a single
            // entry.
            remindUserBirthday(context, getBirthdayShortListD(personDetails), getBirthdayFullListD(personDetails), personDetails.size(), personDetails.get(0).ID);
        }

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The one-day reminder is on by default, so it fires even if the preference was never
        // saved. The one-week reminder below defaults to off.
        if (sharedPreferences.getBoolean(context.getString(R.string.pref_notification_one_day_key), true)) {
            List<PersonBasic> personBasics = repository.getTomorrowBirthday();
            if (personBasics != null && personBasics.size() > 0) {
                remindUserBirthdayTomorrow(context, getBirthdayShortList(personBasics), getBirthdayFullList(personBasics), personBasics.size(), personBasics.get(0).ID);
            }
        }
        if (sharedPreferences.getBoolean(context.getString(R.string.pref_notification_one_week_key), false)) {
            List<PersonBasic> personBasics = repository.getNextWeekBirthday();
            if (personBasics != null && personBasics.size() > 0) {
                remindUserBirthdayWeek(context, getBirthdayShortList(personBasics), getBirthdayFullList(personBasics), personBasics.size(), personBasics.get(0).ID);
            }
        }
    }

    private void createChannels(@NonNull final Context context, Uri ringTone, NotificationManager mNotificationManager) {
        // Channels exist only from Oreo on. Re-creating an existing channel updates only its name
        // and description. Sound, lights, vibration and importance stay as first created, so a
        // later tone change does not reach an existing channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            NotificationChannel mChannel1 = new NotificationChannel(
                    BIRTHDAY_REMINDER_NOTIFICATION_CHANNEL_ID_1,
                    context.getString(R.string.notification_channel_name_1),
                    NotificationManager.IMPORTANCE_HIGH);
            NotificationChannel mChannel2 = new NotificationChannel(
                    BIRTHDAY_REMINDER_NOTIFICATION_CHANNEL_ID_2,
                    context.getString(R.string.notification_channel_name_2),
                    NotificationManager.IMPORTANCE_HIGH);
            NotificationChannel mChannel3 = new NotificationChannel(
                    BIRTHDAY_REMINDER_NOTIFICATION_CHANNEL_ID_3,
                    context.getString(R.string.notification_channel_name_3),
                    NotificationManager.IMPORTANCE_HIGH);

            // From Oreo on, the channel's sound is what plays. The builder's setSound only takes
            // effect below Oreo.
            mChannel1.setSound(ringTone, attributes);
            mChannel2.setSound(ringTone, attributes);
            mChannel3.setSound(ringTone, attributes);

            // Lights and vibration are enabled on the first channel only.
            mChannel1.enableLights(true);
            mChannel1.setLightColor(0xff00ff00);
            mChannel1.enableVibration(true);
            // All three channels are registered here, before any reminder is posted.
            mNotificationManager.createNotificationChannel(mChannel1);
            mNotificationManager.createNotificationChannel(mChannel2);
            mNotificationManager.createNotificationChannel(mChannel3);
        }
    }

    private void remindUserBirthday(@NonNull final Context context, String shortText, String longText, int count, int id) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The tone preference is stored as a URI string. When it is unset, the system default
        // notification sound is used.
        Uri ringTone = Uri.parse(sharedPreferences.getString(context.getString(R.string.pref_notification_tone_key), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString()));
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        createChannels(context, ringTone, mNotificationManager);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, BIRTHDAY_REMINDER_NOTIFICATION_CHANNEL_ID_1)
                        /* The small_icon is the icon that appears on the left of the notification in the
                         * status bar and in the upper-left corner in the expanded view.
                         */
                        .setColor(ContextCompat.getColor(context, R.color.colorAccent))
                        .setSmallIcon(R.drawable.ic_cake)
                        /* The large icon appears on the left of the notification in the expanded view. */
                        .setLargeIcon(largeIcon(context))
                        /* The title (sometimes referred to as content title) for the expanded view. */
                        .setContentTitle(context.getString(R.string.today_birthdays))
                        /* The text (sometimes referred to as content text) for the expanded view. */
                        .setContentText(shortText)
                        .setSound(ringTone)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(longText))
                        /*
                         * The setAutoCancel() method tells the system to remove the notification from
                         * the status bar as soon as the user taps on it.
                         */
                        /* The intent that will fire when the user taps the notification */
                        .setContentIntent(contentIntent(context, count, id))
                        .setAutoCancel(true);

        /* Vibrate with the default pattern unless the user turned vibration off. */
        if (sharedPreferences.getBoolean(context.getString(R.string.pref_vibrate_key), true)) {
            // Below Oreo this turns on the default vibration pattern. From Oreo on, the channel's
            // vibration setting decides instead.
            mBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
        }

        /*
         * This sets the priority for everything below Android Oreo. For Android Oreo and above,
         * you must set the channel priority in the NotificationChannel.
         */
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }

        // A fixed ID means a second run on the same day replaces today's notification rather than
        // adding one.
        mNotificationManager.notify(BIRTHDAY_REMINDER_NOTIFICATION_ID_1, mBuilder.build());
    }

    /**
     * Same layout as the today reminder, but with the second channel, the primary colour and the
     * tomorrow title.
     */
    private void remindUserBirthdayTomorrow(@NonNull final Context context, String shortText, String longText, int count, int id) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Uri ringTone = Uri.parse(sharedPreferences.getString(context.getString(R.string.pref_notification_tone_key), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString()));
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        createChannels(context, ringTone, mNotificationManager);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, BIRTHDAY_REMINDER_NOTIFICATION_CHANNEL_ID_2)
                        /* The small_icon is the icon that appears on the left of the notification in the
                         * status bar and in the upper-left corner in the expanded view.
                         */
                        .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                        .setSmallIcon(R.drawable.ic_cake)
                        /* The large icon appears on the left of the notification in the expanded view. */
                        .setLargeIcon(largeIcon(context))
                        /* The title (sometimes referred to as content title) for the expanded view. */
                        .setContentTitle(context.getString(R.string.tomorrow_birthdays))
                        /* The text (sometimes referred to as content text) for the expanded view. */
                        .setContentText(shortText)
                        .setSound(ringTone)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(longText))
                        /*
                         * The setAutoCancel() method tells the system to remove the notification from
                         * the status bar as soon as the user taps on it.
                         */
                        /* The intent that will fire when the user taps the notification */
                        .setContentIntent(contentIntent(context, count, id))
                        .setAutoCancel(true);

        /* Vibrate with the default pattern unless the user turned vibration off. */
        if (sharedPreferences.getBoolean(context.getString(R.string.pref_vibrate_key), true)) {
            mBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
        }
        /*
         * This sets the priority for everything below Android Oreo. For Android Oreo and above,
         * you must set the channel priority in the NotificationChannel.
         */
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }

        mNotificationManager.notify(BIRTHDAY_REMINDER_NOTIFICATION_ID_2, mBuilder.build());
    }

    /**
     * Same layout as the today reminder, but with the third channel, the primary colour and the
     * week title.
     */
    private void remindUserBirthdayWeek(@NonNull final Context context, String shortText, String longText, int count, int id) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        Uri ringTone = Uri.parse(sharedPreferences.getString(context.getString(R.string.pref_notification_tone_key), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString()));
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        createChannels(context, ringTone, mNotificationManager);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, BIRTHDAY_REMINDER_NOTIFICATION_CHANNEL_ID_3)
                        /* The small_icon is the icon that appears on the left of the notification in the
                         * status bar and in the upper-left corner in the expanded view.
                         */
                        .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                        .setSmallIcon(R.drawable.ic_cake)
                        /* The large icon appears on the left of the notification in the expanded view. */
                        .setLargeIcon(largeIcon(context))
                        /* The title (sometimes referred to as content title) for the expanded view. */
                        .setContentTitle(context.getString(R.string.week_birthdays))
                        /* The text (sometimes referred to as content text) for the expanded view. */
                        .setContentText(shortText)
                        .setSound(ringTone)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(longText))
                        /*
                         * The setAutoCancel() method tells the system to remove the notification from
                         * the status bar as soon as the user taps on it.
                         */
                        /* The intent that will fire when the user taps the notification */
                        .setContentIntent(contentIntent(context, count, id))
                        .setAutoCancel(true);

        /* Vibrate with the default pattern unless the user turned vibration off. */
        if (sharedPreferences.getBoolean(context.getString(R.string.pref_vibrate_key), true)) {
            mBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
        }
        /*
         * This sets the priority for everything below Android Oreo. For Android Oreo and above,
         * you must set the channel priority in the NotificationChannel.
         */
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }

        mNotificationManager.notify(BIRTHDAY_REMINDER_NOTIFICATION_ID_3, mBuilder.build());
    }

    public static void clearAllNotification(@NonNull final Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app has posted, not only the birthday reminders.
        notificationManager.cancelAll();
    }

    /**
     * Precondition: the list is non-empty. An empty list reaches the default branch and fails on
     * get(0).
     */
    private String getBirthdayShortList(@NonNull final List<PersonBasic> personBasics) {
        StringBuilder builder = new StringBuilder();
        switch (personBasics.size()) {
            case 1:
                builder.append(personBasics.get(0).Name);
                break;
            case 2:
                builder.append(personBasics.get(0).Name).append(" and ").append(personBasics.get(1).Name);
                break;
            default:
                // Only the first two names are shown, then a count. Three people give "A, B and 1
                // other"; five give "A, B and 3 others".
                builder.append(personBasics.get(0).Name).append(", ").append(personBasics.get(1).Name).append(" and ").append(personBasics.size() - 2).append(" other");
                if (personBasics.size() - 2 > 1) {
                    builder.append("s");
                }
        }
        return builder.toString();
    }

    /**
     * Names every person, with the last two joined by "and". Four people give "A, B, C and D". The
     * list must be non-empty.
     */
    private String getBirthdayFullList(@NonNull final List<PersonBasic> personBasics) {
        StringBuilder builder = new StringBuilder();
        switch (personBasics.size()) {
            case 1:
                builder.append(personBasics.get(0).Name);
                break;
            case 2:
                builder.append(personBasics.get(0).Name).append(" and ").append(personBasics.get(1).Name);
                break;
            default:
                final int size = personBasics.size();
                // Appends all but the last two names, each followed by ", ".
                for (int i = 0; i < size - 2; i++) {
                    builder.append(personBasics.get(i).Name).append(", ");
                }
                builder.append(personBasics.get(size - 2).Name)
                        .append(" and ")
                        .append(personBasics.get(size - 1).Name);
        }
        return builder.toString();
    }

    /**
     * Same output as getBirthdayShortList, for PersonDetails rows. It must not receive an empty
     * list.
     */
    private String getBirthdayShortListD(@NonNull final List<PersonDetails> personDetails) {
        StringBuilder builder = new StringBuilder();
        switch (personDetails.size()) {
            case 1:
                builder.append(personDetails.get(0).Name);
                break;
            case 2:
                builder.append(personDetails.get(0).Name).append(" and ").append(personDetails.get(1).Name);
                break;
            default:
                builder.append(personDetails.get(0).Name).append(", ").append(personDetails.get(1).Name).append(" and ").append(personDetails.size() - 2).append(" other");
                if (personDetails.size() - 2 > 1) {
                    builder.append("s");
                }
        }
        return builder.toString();
    }

    /**
     * Same output as getBirthdayFullList, for PersonDetails rows. It must not receive an empty
     * list.
     */
    private String getBirthdayFullListD(@NonNull final List<PersonDetails> personDetails) {
        StringBuilder builder = new StringBuilder();
        switch (personDetails.size()) {
            case 1:
                builder.append(personDetails.get(0).Name);
                break;
            case 2:
                builder.append(personDetails.get(0).Name).append(" and ").append(personDetails.get(1).Name);
                break;
            default:
                final int size = personDetails.size();
                for (int i = 0; i < size - 2; i++) {
                    builder.append(personDetails.get(i).Name).append(", ");
                }
                builder.append(personDetails.get(size - 2).Name)
                        .append(" and ")
                        .append(personDetails.get(size - 1).Name);
        }
        return builder.toString();
    }
}
