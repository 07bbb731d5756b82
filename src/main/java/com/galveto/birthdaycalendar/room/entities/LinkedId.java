/*
 * Room entity for the contacts table, linking an outside identifier string and a name to a numeric
 * personId.
 */
package com.galveto.birthdaycalendar.room.entities;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "contacts")
public class LinkedId {

    @PrimaryKey (autoGenerate = true)
    @ColumnInfo(name="_id")
    public int ID;
    @ColumnInfo(name="linked_id")
    public String LinkedId;
    @ColumnInfo(name="name")
    public String Name;
    @ColumnInfo(name="personId")
    public long PersonID;
    /**
     * Without ColumnInfo this is stored in a column named type; PHONE_CONTACT in
     * ConstantData.LinkedIdType is the one value defined for it.
     */
    public int type;

}
