/*
 * Room entity for the bdaytable table, holding one person's name, birthday, phone, email and image
 * bytes; the personBasic and personDetails views read from this table.
 */
package com.galveto.birthdaycalendar.room.entities;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "bdaytable")
public class Person {
    
    @PrimaryKey (autoGenerate = true)
    @ColumnInfo(name="_id")
    public int ID;
    @NonNull @ColumnInfo(name="name")
    public String Name = "";
    @ColumnInfo(name="phone")
    public String Phone;
    /**
     * The views cut month and day out of bdate by character position, so it must hold YYYY-MM-DD;
     * any other layout gives a wrong or null NextBirthday.
     */
    @NonNull @ColumnInfo(name="bdate")
    public String Birthday = "";
    @ColumnInfo(name="email")
    public String Email;
    @ColumnInfo(name="image")
    public byte[] Image;
    
}
