/*
 * Room access to contacts rows that tie a person id to linked ids: replacing inserts, aborting
 * updates, deletion or listing by person id, and a check for whether a linked id is already
 * stored.
 */
package com.galveto.birthdaycalendar.room.daos;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.galveto.birthdaycalendar.room.entities.LinkedId;

import java.util.List;

@Dao
public interface LinkedIdDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void InsertLinkedIDs(LinkedId... linkedIds);

    @Update(onConflict = OnConflictStrategy.ABORT)
    int UpdateLinkedIDs(LinkedId... linkedIds);

    /**
     * Removes only that person's rows of the given type and returns how many were deleted.
     */
    @Query("Delete from contacts where personId=:id and type=:type")
    int DeleteLinkedIDs(int id, int type);

    @Query("Select * from contacts where personId=:id")
    List<LinkedId> getLinkedIDs(int id);
    /**
     * True when at least one contacts row carries this linked_id.
     */
    @Query("SELECT CAST(CASE WHEN COUNT(*) > 0 THEN 1 ELSE 0 END AS BIT) FROM contacts WHERE linked_id = :linkedId")
    boolean isLinkedIdSaved(String linkedId);
}
