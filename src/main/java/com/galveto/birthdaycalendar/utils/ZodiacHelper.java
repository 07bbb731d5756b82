/*
 * Maps a birthday string to its zodiac sign as a Details object that holds the sign's name, the
 * OTHER type and a drawable. The birthday's month and day are moved into the current year. They
 * are then tested against inclusive date ranges in calendar order from Aquarius to Sagittarius,
 * and the first range that holds it wins. Any date that falls in none of them, from December 22 to
 * January 20, reaches the final Capricorn return. All bounds are clones of the moved birthday, so
 * only the date fields differ when compared.
 */
package com.galveto.birthdaycalendar.utils;

import com.galveto.birthdaycalendar.R;
import com.galveto.birthdaycalendar.utils.models.Details;
import com.galveto.birthdaycalendar.utils.models.DetailsType;

import java.util.Calendar;

public class ZodiacHelper {
    /**
     * The birthday is parsed by PersonUtils.getTime, so an unparseable month or day throws from
     * there. An unparseable year is harmless, because it is replaced just below.
     */
    public static Details get(String birthday) {
        Calendar cal = Calendar.getInstance();
        int currentYear = cal.get(Calendar.YEAR);
        cal.setTimeInMillis(PersonUtils.getTime(birthday));
        // All ranges are built in the current year, so the birth year is dropped. With the lenient
        // default Calendar, February 29 in a non-leap year rolls to March 1, which still lands in
        // the Pisces range.
        cal.set(Calendar.YEAR, currentYear);

        // Range bounds copy the birthday's time of day, so a birthday on a boundary date compares equal.
        Calendar jan21 = (Calendar) cal.clone();
        Calendar feb19 = (Calendar) cal.clone();
        jan21.set(currentYear, Calendar.JANUARY, 21);
        feb19.set(currentYear, Calendar.FEBRUARY, 19);

        // Both ends are inclusive: January 21 and February 19 give Aquarius, and January 20 fails
        // here and in every later range, so it ends as Capricorn.
        if (cal.getTimeInMillis() >= jan21.getTimeInMillis() &&
                cal.getTimeInMillis() <= feb19.getTimeInMillis()) {
            return new Details("Aquarius", DetailsType.OTHER, R.drawable.ic_zodiac_aquarius);
        }

        Calendar feb20 = (Calendar) cal.clone();
        Calendar mar20 = (Calendar) cal.clone();
        feb20.set(currentYear, Calendar.FEBRUARY, 20);
        mar20.set(currentYear, Calendar.MARCH, 20);

        if (cal.getTimeInMillis() >= feb20.getTimeInMillis() &&
                cal.getTimeInMillis() <= mar20.getTimeInMillis()) {
            return new Details("Pisces", DetailsType.OTHER, R.drawable.ic_zodiac_pisces);
        }

        Calendar mar21 = (Calendar) cal.clone();
        Calendar apr20 = (Calendar) cal.clone();
        mar21.set(currentYear, Calendar.MARCH, 21);
        apr20.set(currentYear, Calendar.APRIL, 20);

        if (cal.getTimeInMillis() >= mar21.getTimeInMillis() &&
                cal.getTimeInMillis() <= apr20.getTimeInMillis()) {
            return new Details("Aries", DetailsType.OTHER, R.drawable.ic_zodiac_aries);
        }

        Calendar apr21 = (Calendar) cal.clone();
        Calendar may20 = (Calendar) cal.clone();
        apr21.set(currentYear, Calendar.APRIL, 21);
        may20.set(currentYear, Calendar.MAY, 20);

        if (cal.getTimeInMillis() >= apr21.getTimeInMillis() &&
                cal.getTimeInMillis() <= may20.getTimeInMillis()) {
            return new Details("Taurus", DetailsType.OTHER, R.drawable.ic_zodiac_taurus);
        }

        Calendar may21 = (Calendar) cal.clone();
        Calendar jun21 = (Calendar) cal.clone();
        may21.set(currentYear, Calendar.MAY, 21);
        jun21.set(currentYear, Calendar.JUNE, 21);

        // For example, 1990-06-21 matches here because it equals the jun21 bound. 1990-06-22 is
        // one day past it, so it fails here and matches the Cancer range below.
        if (cal.getTimeInMillis() >= may21.getTimeInMillis() &&
                cal.getTimeInMillis() <= jun21.getTimeInMillis()) {
            return new Details("Gemini", DetailsType.OTHER, R.drawable.ic_zodiac_gemini);
        }

        Calendar jun22 = (Calendar) cal.clone();
        Calendar jul22 = (Calendar) cal.clone();
        jun22.set(currentYear, Calendar.JUNE, 22);
        jul22.set(currentYear, Calendar.JULY, 22);

        if (cal.getTimeInMillis() >= jun22.getTimeInMillis() &&
                cal.getTimeInMillis() <= jul22.getTimeInMillis()) {
            return new Details("Cancer", DetailsType.OTHER, R.drawable.ic_zodiac_cancer);
        }

        Calendar jul23 = (Calendar) cal.clone();
        Calendar aug22 = (Calendar) cal.clone();
        jul23.set(currentYear, Calendar.JULY, 23);
        aug22.set(currentYear, Calendar.AUGUST, 22);

        if (cal.getTimeInMillis() >= jul23.getTimeInMillis() &&
                cal.getTimeInMillis() <= aug22.getTimeInMillis()) {
            return new Details("Leo", DetailsType.OTHER, R.drawable.ic_zodiac_leo);
        }

        Calendar aug23 = (Calendar) cal.clone();
        Calendar sep21 = (Calendar) cal.clone();
        aug23.set(currentYear, Calendar.AUGUST, 23);
        sep21.set(currentYear, Calendar.SEPTEMBER, 21);

        if (cal.getTimeInMillis() >= aug23.getTimeInMillis() &&
                cal.getTimeInMillis() <= sep21.getTimeInMillis()) {
            return new Details("Virgo", DetailsType.OTHER, R.drawable.ic_zodiac_virgo);
        }

        Calendar sep22 = (Calendar) cal.clone();
        Calendar oct22 = (Calendar) cal.clone();
        sep22.set(currentYear, Calendar.SEPTEMBER, 22);
        oct22.set(currentYear, Calendar.OCTOBER, 22);

        if (cal.getTimeInMillis() >= sep22.getTimeInMillis() &&
                cal.getTimeInMillis() <= oct22.getTimeInMillis()) {
            return new Details("Libra", DetailsType.OTHER, R.drawable.ic_zodiac_libra);
        }

        Calendar oct23 = (Calendar) cal.clone();
        Calendar nov22 = (Calendar) cal.clone();
        oct23.set(currentYear, Calendar.OCTOBER, 23);
        nov22.set(currentYear, Calendar.NOVEMBER, 22);

        if (cal.getTimeInMillis() >= oct23.getTimeInMillis() &&
                cal.getTimeInMillis() <= nov22.getTimeInMillis()) {
            return new Details("Scorpio", DetailsType.OTHER, R.drawable.ic_zodiac_scorpio);
        }

        Calendar nov23 = (Calendar) cal.clone();
        Calendar dec21 = (Calendar) cal.clone();
        nov23.set(currentYear, Calendar.NOVEMBER, 23);
        dec21.set(currentYear, Calendar.DECEMBER, 21);

        if (cal.getTimeInMillis() >= nov23.getTimeInMillis() &&
                cal.getTimeInMillis() <= dec21.getTimeInMillis()) {
            // December 21 is the last Sagittarius day. December 22 to 31 and January 1 to 20 fail
            // every range above, either before jan21 or after dec21.
            return new Details("Sagittarius", DetailsType.OTHER, R.drawable.ic_zodiac_sagittarius);
        }

        // Reached for every date outside the eleven ranges above. For example, December 25 and
        // January 5 both return Capricorn.
        return new Details("Capricorn", DetailsType.OTHER, R.drawable.ic_zodiac_capricorn);
    }
}
