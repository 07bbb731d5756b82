package com.galveto.birthdaycalendar.room.views;

import androidx.room.ColumnInfo;
import androidx.room.DatabaseView;

/**
 * Rows are ordered by each person's earliest memory.next_birthday. Persons with no memory row get
 * NULL, which SQLite sorts first.
 */
@DatabaseView(viewName = "BasicPersonView", value = "Select _id, person_name, image, next_birthday, (select next_birthday from memory where  memory.person_id=persontable._id order by next_birthday LIMIT 1) from persontable ORDER BY (select next_birthday from memory where  memory.person_id=persontable._id order by next_birthday LIMIT 1)")
public class PersonBasic {
    
    @ColumnInfo(name="_id")
    public int ID;
    
    @ColumnInfo(name = "person_name")
    public String Name;
    public byte[] Image;
    
    @ColumnInfo(name = "next_birthday")
    public String NextBirthday;
    
    public String Birthday;
    
}
