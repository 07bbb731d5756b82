package com.galveto.birthdaycalendar.utils.time;

public class TimeUtils {
    /**
     * Construct SimpleTime object from given values
     *
     * @param time Given time Value
     * @return SimpleTime object
     */
    public static SimpleTime getSimpleTime(String time, String splitRegEx) {
        // splitRegEx is a regular expression, so characters like "." must be escaped. Parsing
        // stops at the first missing or non-numeric part, so "9:30" gives 9:30:00 and "9:x:5"
        // gives 9:00:00.
        String[] parts = time.split(splitRegEx);
        int hour, minute, second;
        try {
            hour = Integer.parseInt(parts[0]);
        } catch (Exception e) {
            // Null only when the hour part is not an integer; callers must check.
            return null;
        }
        try {
            minute = Integer.parseInt(parts[1]);
        } catch (Exception e) {
            return new SimpleTime(hour);
        }
        try {
            second = Integer.parseInt(parts[2]);
        } catch (Exception e) {
            return new SimpleTime(hour, minute);
        }
        return new SimpleTime(hour, minute, second);
    }

    /**
     * Construct time object from given values
     *
     * @param time Given time Value
     * @return Time object
     */
    public static SimpleTime getSimpleTime(String time) {
        return getSimpleTime(time, ":");
    }
}
