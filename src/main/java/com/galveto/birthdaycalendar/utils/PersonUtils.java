package com.galveto.birthdaycalendar.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public final class PersonUtils {
    public static String GetNextBirthdayFormat(String NextBirthday) {
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM dd, yyyy", Locale.getDefault());
        return sdf.format(getTime(NextBirthday));
    }

    public static String GetBirthdayFormat(String DOB) {
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM dd, yyyy", Locale.getDefault());
        return sdf.format(getTime(DOB));
    }

    /**
     * Expects "year-month-day" parts split on "-". For example, "2000-03-05" gives 5 March 2000 at
     * 00:00 local time. Only the year has a fallback: if it does not parse, the current year is
     * used. Month and day must parse.
     */
    public static long getTime(String date) {
        String[] split = date.split("-");
        Calendar calendar = Calendar.getInstance();
        int year;
        try {
            year = Integer.parseInt(split[0]);
        } catch (Exception e) {
            year = calendar.get(Calendar.YEAR);
        }
        calendar.set(
                year,
                Integer.parseInt(split[1]) - 1,
                Integer.parseInt(split[2]),
                0, 0);
        return calendar.getTimeInMillis();
    }

    public static int getRemain(String nextBirthday) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        // Both values are whole local days since the epoch (86,400,000 ms per day, after adding the
        // zone's offset at that time, so a daylight-saving change between them does not shift a
        // day), and the result counts calendar-day steps. Today gives 0 and tomorrow gives 1.
        long nextTime = getTime(nextBirthday);
        int next = (int) ((nextTime + cal.getTimeZone().getOffset(nextTime)) / (1000 * 60 * 60 * 24));
        int today = (int) ((cal.getTimeInMillis() + cal.getTimeZone().getOffset(cal.getTimeInMillis())) / (1000 * 60 * 60 * 24));
        return next - today;
    }

    public static int getAge(String nextBirthday, String DOB) {
        long diff = getTime(nextBirthday) - getTime(DOB);
        // Whole days divided by 365 and then rounded. For example, 7305 days gives 20.01, so the
        // age is 20. A next birthday earlier than the date of birth gives -1.
        return diff >= 0 ? Math.round((int) (diff / (1000 * 60 * 60 * 24)) / 365f) : -1;
    }
}
