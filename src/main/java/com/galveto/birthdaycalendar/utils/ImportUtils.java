/*
 * Turns an imported birthday string into the YYYY-MM-DD form that the birthday views slice by
 * position.
 */
package com.galveto.birthdaycalendar.utils;

import java.util.Calendar;

public class ImportUtils {
    
    public static String GetBirthdayInFormat(String rowBirthday) {
        String date = rowBirthday;
        
        // A leading dash marks a missing year: one dash is dropped and the current year prepended,
        // so --05-12 becomes 2024-05-12 in 2024. Day-first 12-05-1990 or 12.05.1990 becomes
        // 1990-05-12; anything else, such as 1990-05-12, returns unchanged. Null input, empty
        // input and short input that takes the index-2 check throw.
        if (date.charAt(0) == '-') {
            int currentYear = Calendar.getInstance().get(Calendar.YEAR);
            date = date.substring(1);
            date = currentYear + date;
        } else if (date.charAt(2) == '-') {
            String parts[] = date.split("-");
            date = parts[2] + "-" + parts[1] + "-" + parts[0];
        } else if (date.charAt(2) == '.') {
            String parts[] = date.split("\\.");
            date = parts[2] + "-" + parts[1] + "-" + parts[0];
        }
        return date;
    }
    
    
    
}
