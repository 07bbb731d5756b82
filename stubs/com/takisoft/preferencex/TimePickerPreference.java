// Stands in for com.takisoft.preferencex.TimePickerPreference (preferencex-datetimepicker), whose
// library's dependency is not served here. A preference that opens android.app.TimePickerDialog
// on click, hands the picked TimeWrapper(hour, minute) to the change listener and, when that
// accepts it, persists the time as an "HH:mm" string.
package com.takisoft.preferencex;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.format.DateFormat;
import android.util.AttributeSet;

import androidx.preference.Preference;

import java.util.Calendar;
import java.util.Locale;

/**
 * A time of day, stored as "HH:mm" (android:defaultValue in the same form).
 */
public class TimePickerPreference extends Preference {

    /**
     * The value handed to the change listener.
     */
    public static class TimeWrapper {
        public final int hour;
        public final int minute;

        public TimeWrapper(int hour, int minute) {
            this.hour = hour;
            this.minute = minute;
        }
    }

    /** Null while no time is stored and no default was given. */
    private TimeWrapper time;

    public TimePickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getString(index);
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        String value = getPersistedString((String) defaultValue);
        if (value != null) {
            String[] parts = value.split(":");
            time = new TimeWrapper(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()));
        }
    }

    /**
     * Opens the picker on the stored time, or on the present time when there is none.
     */
    @Override
    protected void onClick() {
        Calendar now = Calendar.getInstance();
        int hour = time != null ? time.hour : now.get(Calendar.HOUR_OF_DAY);
        int minute = time != null ? time.minute : now.get(Calendar.MINUTE);
        new TimePickerDialog(getContext(), (view, hourOfDay, minuteOfHour) -> {
            TimeWrapper picked = new TimeWrapper(hourOfDay, minuteOfHour);
            if (callChangeListener(picked)) {
                time = picked;
                persistString(String.format(Locale.US, "%02d:%02d", hourOfDay, minuteOfHour));
            }
        }, hour, minute, DateFormat.is24HourFormat(getContext())).show();
    }
}
