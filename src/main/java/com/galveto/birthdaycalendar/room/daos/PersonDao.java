/*
 * Room access to bdaytable person rows and to the personDetails and personBasic rows read by their
 * own queries. Writes go to bdaytable directly. Reads return either LiveData, which Room refreshes
 * when the tables change, or plain lists for one-off lookups such as tomorrow's birthdays. Date
 * windows are computed in SQLite from the device's local date.
 */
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

    /**
     * Returns the row ids of the inserted persons in argument order; a row whose key clashes is
     * replaced.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long [] InsertPersons(Person... persons);

    @Update(onConflict = OnConflictStrategy.ABORT)
    int UpdatePersons(Person... persons);

    @Query("Select * from bdaytable order by name")
    List<Person> getBirthdayNameList();

    @Delete
    int DeletePersons(Person... persons);

    @Query("Select * from bdaytable where _id=:id")
    Person getPerson(int id);

    /**
     * The transaction loads the person row from one consistent snapshot.
     */
    @Transaction
    @Query("Select * from personDetails where _id=:id")
    PersonDetails getPersonDetails(int id);

    /**
     * The query is matched with SQL LIKE, so the caller supplies any % wildcards; the soonest
     * birthday comes first.
     */
    @Transaction
    @Query("Select * from personDetails where name like :query order by NextBirthday")
    LiveData<List<PersonDetails>> getAllPersons(String query);

    // date is a yyyy-MM-dd date: only its month and day are compared with the stored birthday
    @Transaction
    @Query("Select * from personDetails where substr(bdate,6,5) =substr(:date,6,5) order by name asc")
    LiveData<List<PersonDetails>> getBirthdaysOnDate(String date);

    @Transaction
    @Query("select * from personBasic where NextBirthday = date('now','+1 day','localtime') order by  Name")
    List<PersonBasic> getBirthdaysTomorrow();

    /**
     * Covers days 2 to 7 ahead inclusive, so tomorrow, which the method above lists, is left out.
     */
    @Transaction
    @Query("select * from personBasic where NextBirthday BETWEEN date('now','+2 days','localtime') AND date('now','+7 days','localtime') order by  NextBirthday")
    List<PersonBasic> getBirthdaysNextWeek();

    /**
     * NextBirthday is today's local date exactly for the persons whose birthday is today.
     */
    @Query("Select * from personDetails where NextBirthday = date('now','localtime') order by  name")
    List<PersonDetails> getBirthdaysToday();


}
