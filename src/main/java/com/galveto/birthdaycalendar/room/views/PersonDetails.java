package com.galveto.birthdaycalendar.room.views;

import androidx.room.ColumnInfo;
import androidx.room.DatabaseView;

/**
 * The view personDetails as MIGRATION_5_6 creates it: every bdaytable column plus NextBirthday.
 */
@DatabaseView(viewName = "personDetails", value = "Select *,(CASE WHEN SUBSTR (bdate, 6, 5) = '02-29' THEN date(CAST(CAST(SUBSTR (bdate,1, 4) AS integer)+(CAST(SUBSTR(DATE('NOW'),1,4) AS integer)- CAST(SUBSTR (bdate,1, 4) AS integer))/4+4 as char(4)) || SUBSTR (bdate, 5, 6)) WHEN date(SUBSTR(DATE('NOW'),1,4) || SUBSTR (bdate, 5, 6))<date('now','localtime') THEN date(SUBSTR(DATE('NOW'),1,4) || SUBSTR (bdate, 5, 6),'+1 years')ELSE date(SUBSTR(DATE('NOW'),1,4) || SUBSTR (bdate, 5, 6)) END) AS NextBirthday from bdaytable")
public class PersonDetails {
    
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
    
    @ColumnInfo(name = "NextBirthday")
    public String NextBirthday;
    
    @ColumnInfo(name = "bdate")
    public String Birthday;
    
}
