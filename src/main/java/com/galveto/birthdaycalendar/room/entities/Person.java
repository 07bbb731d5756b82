package com.galveto.birthdaycalendar.room.entities;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * SQLite treats NULLs as distinct in a unique index, so rows with the same name but a null phone
 * or email do not conflict.
 */
@Entity(tableName = "persontable", indices = {@Index(value = {"person_name", "phone", "email"}, unique = true), @Index(value = "next_birthday")})
public class Person {
    
    @PrimaryKey (autoGenerate = true)
    @ColumnInfo(name="_id")
    public int ID;
    @ColumnInfo(name="person_name")
    public String Name = "";
    public String Phone;
    @ColumnInfo(name="next_birthday")
    public String Birthday = "";
    public String Email;
    public byte[] Image;
    
}
