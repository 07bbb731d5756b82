package com.galveto.birthdaycalendar.room.entities;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "wishtable")
public class Wish {
    
    /**
     * ID 0 means not yet saved; inserting such a wish assigns a new row ID.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    public int ID;
    @ColumnInfo(name = "title")
    public String Title;
    @ColumnInfo(name = "message")
    public String Message;
    
}
