package com.galveto.birthdaycalendar.room.daos;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import com.galveto.birthdaycalendar.room.entities.Person;
import com.galveto.birthdaycalendar.room.views.PersonBasic;
import com.galveto.birthdaycalendar.room.views.PersonDetails;

import java.util.List;

@Dao
public interface PersonDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long [] InsertPersons(Person... persons);

    @Update(onConflict = OnConflictStrategy.ABORT)
    int UpdatePersons(Person... persons);

    @Query("Select * from person order by name")
    List<Person> getBirthdayNameList();

    @Delete
    int DeletePersons(Person... persons);

    /**
     * Returns null when no person has this id.
     */
    @Query("Select * from person where _id=:id")
    Person getPerson(int id);

    /**
     * The transaction loads the person row and its related rows from one consistent snapshot.
     */
    @Transaction
    @Query("Select * from person where _id=:id")
    PersonDetails getPersonDetails(int id);

    /**
     * The argument goes to LIKE unchanged, so the caller adds any % wildcards; the LiveData emits
     * again when the table changes.
     */
    @Transaction
    @Query("Select * from person where name like :query order by date")
    LiveData<List<PersonDetails>> getAllPersons(String query);

    // date is the "MM-dd" part of the stored birthday
    @Transaction
    @Query("Select * from person where substr(date,1,5) =:date order by name asc")
    LiveData<List<PersonDetails>> getBirthdaysOnDate(String date);

    @Transaction
    @Query("select _id,name,date from person where substr(date,1,5) BETWEEN substr(CURRENT_DATE,6,8) AND substr(CURRENT_DATE,6,8)+1 order by  date")
    List<PersonBasic> getBirthdaysTomorrow();

    @Transaction
    @Query("select _id,name,date from person where substr(date,1,5) BETWEEN substr(CURRENT_DATE,6,8) AND substr(CURRENT_DATE,6,8)+7 order by  date")
    List<PersonBasic> getBirthdaysNextWeek();

    /**
     * SQLite's CURRENT_DATE is the UTC date as YYYY-MM-DD; from position 6 it leaves MM-DD, which
     * is compared with the first five characters of the stored date.
     */
    @Query("Select * from person where substr(date,1,5) =substr(CURRENT_DATE,6,8) order by  date")
    List<PersonDetails> getBirthdaysToday();


}
