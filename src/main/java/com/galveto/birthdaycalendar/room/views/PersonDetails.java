package com.galveto.birthdaycalendar.room.views;

import androidx.room.ColumnInfo;
import androidx.room.DatabaseView;

/**
 * Same ordering as BasicPersonView, with phone and email added. Persons without a memory row sort
 * first because the subquery yields NULL.
 */
@DatabaseView(viewName = "DetailedPersonView", value = "Select _id, person_name, phone, email, image, next_birthday, (select next_birthday from memory where  memory.person_id=persontable._id order by next_birthday LIMIT 1) from persontable ORDER BY (select next_birthday from memory where  memory.person_id=persontable._id order by next_birthday LIMIT 1)")
public class PersonDetails {
    
    @ColumnInfo(name="_id")
    public int ID;
    
    @ColumnInfo(name = "person_name")
    public String Name;
    public String Phone;
    public String Email;
    public byte[] Image;
    
    @ColumnInfo(name = "next_birthday")
    public String NextBirthday;
    
    public String Birthday;
    
}
