/*
 * Read-only row type for personDetails, pairing every bdaytable column with a computed
 * NextBirthday; Room fills these fields from the view's columns by the names given in ColumnInfo.
 */
package com.galveto.birthdaycalendar.room.views;

import androidx.room.ColumnInfo;
import androidx.room.DatabaseView;

/**
 * The view personDetails as MIGRATION_6_7 creates it: every bdaytable column plus NextBirthday.
 */
@DatabaseView(viewName = "personDetails", value = PersonDetails.QUERY)
public class PersonDetails {
    /** The view's select, which MIGRATION_6_7 also creates it with. */
    public static final String QUERY = "Select *,(CASE WHEN SUBSTR (bdate, 6, 5) = '02-29' THEN date(CAST(((CAST(SUBSTR(DATE('NOW','localtime'),1,4) AS integer)+(SUBSTR(DATE('NOW','localtime'),6,5)>'02-29')+3)/4*4)+4*(((CAST(SUBSTR(DATE('NOW','localtime'),1,4) AS integer)+(SUBSTR(DATE('NOW','localtime'),6,5)>'02-29')+3)/4*4)%100=0 AND ((CAST(SUBSTR(DATE('NOW','localtime'),1,4) AS integer)+(SUBSTR(DATE('NOW','localtime'),6,5)>'02-29')+3)/4*4)%400<>0) as char(4)) || SUBSTR (bdate, 5, 6)) WHEN date(SUBSTR(DATE('NOW'),1,4) || SUBSTR (bdate, 5, 6))<date('now','localtime') THEN date(SUBSTR(DATE('NOW'),1,4) || SUBSTR (bdate, 5, 6),'+1 years')ELSE date(SUBSTR(DATE('NOW'),1,4) || SUBSTR (bdate, 5, 6)) END) AS NextBirthday from bdaytable";
    
    /**
     * Select * keeps the table's own column names, so ColumnInfo maps _id, name and bdate onto the
     * differently named fields.
     */
    @ColumnInfo(name="_id")
    public int ID;
    
    @ColumnInfo(name = "name")
    public String Name;
    @ColumnInfo(name = "phone")
    public String Phone;
    @ColumnInfo(name = "email")
    public String Email;
    @ColumnInfo(name = "image")
    public byte[] Image;
    
    /**
     * For any birthday other than 02-29 the month and day go onto the year of DATE('NOW'), and a
     * year is added when that date is before today's local date: with bdate 1990-03-05, on
     * 2024-06-10 the date 2024-03-05 is earlier, so the result is 2025-03-05; on the birthday
     * itself the test is false and today's date is kept.
     */
    @ColumnInfo(name = "NextBirthday")
    public String NextBirthday;
    
    @ColumnInfo(name = "bdate")
    public String Birthday;
    
}
