package com.galveto.birthdaycalendar.room.views;

import androidx.room.ColumnInfo;
import androidx.room.DatabaseView;

/**
 * The view personBasic as MIGRATION_5_6 creates it: the value must stay the same text.
 */
@DatabaseView(viewName = "personBasic", value = "Select _id AS ID,name AS Name,bdate AS Birthday,image As Image,(CASE WHEN SUBSTR (bdate, 6, 5) = '02-29' THEN date(CAST(CAST(SUBSTR (bdate,1, 4) AS integer)+(CAST(SUBSTR(DATE('NOW'),1,4) AS integer)- CAST(SUBSTR (bdate,1, 4) AS integer))/4+4 as char(4)) || SUBSTR (bdate, 5, 6)) WHEN date(SUBSTR(DATE('NOW'),1,4) || SUBSTR (bdate, 5, 6))<date('now','localtime') THEN date(SUBSTR(DATE('NOW'),1,4) || SUBSTR (bdate, 5, 6),'+1 years')ELSE date(SUBSTR(DATE('NOW'),1,4) || SUBSTR (bdate, 5, 6)) END) AS NextBirthday from bdaytable")
public class PersonBasic {
    
    @ColumnInfo(name="ID")
    public int ID;
    
    @ColumnInfo(name = "Name")
    public String Name;
    public byte[] Image;
    
    @ColumnInfo(name = "NextBirthday")
    public String NextBirthday;
    
    public String Birthday;
    
}
