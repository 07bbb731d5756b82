/*
 * Room data access for the wishtable rows: bulk insert, delete and update of Wish objects, a live
 * list of every row, and a single lookup by _id.
 */
package com.galveto.birthdaycalendar.room.daos;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.galveto.birthdaycalendar.room.entities.Wish;

import java.util.List;

@Dao
public interface WishDao {
    
    /**
     * REPLACE makes a Wish whose _id already exists overwrite the stored row; the returned array
     * holds the new row ids in argument order, while delete and update return how many rows they
     * changed.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Long[] InsertWishes(Wish... wish);
    @Delete
    int DeleteWishs(Wish... wish);
    @Update
    int UpdateWishs(Wish... wish);
    
    
    @Query("Select * from wishtable")
    LiveData<List<Wish>> getAllWishes();
    
    /**
     * Unlike the LiveData query, this runs on the calling thread and returns null when no row has
     * that id.
     */
    @Query("Select * from wishtable where _id=:id")
    Wish getWish(int id);
    
    
}
