package com.galveto.birthdaycalendar.room.entities;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * Under the default foreign-key action, a Person still referenced by person_id cannot be deleted.
 * The index keeps that check off a full scan.
 */
@Entity(tableName = "linked_id_table",
        foreignKeys = @ForeignKey(entity = Person.class, parentColumns = "_id", childColumns = "person_id"),
        indices = {@Index(value = "person_id")})
public class LinkedId {

    @PrimaryKey (autoGenerate = true)
    @ColumnInfo(name="_id")
    public int ID;
    @ColumnInfo(name="linked_id")
    public String LinkedId;
    public String Name;
    @ColumnInfo(name="person_id")
    public long PersonID;
    public int type;

}
