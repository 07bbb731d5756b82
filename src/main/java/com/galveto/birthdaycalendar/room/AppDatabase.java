/*
 * Defines the app's Room database of people, wishes and contact links, plus two views that add
 * each person's next birthday date. getDatabase builds one shared instance with the migrations
 * chained up to version 7 and with queries allowed on the main thread. After building, it posts
 * true to a LiveData flag if the database file already exists; callers can observe that flag
 * through getDatabaseCreated.
 */
package com.galveto.birthdaycalendar.room;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.galveto.birthdaycalendar.room.daos.LinkedIdDao;
import com.galveto.birthdaycalendar.room.daos.PersonDao;
import com.galveto.birthdaycalendar.room.daos.WishDao;
import com.galveto.birthdaycalendar.room.entities.LinkedId;
import com.galveto.birthdaycalendar.room.entities.Person;
import com.galveto.birthdaycalendar.room.entities.Wish;
import com.galveto.birthdaycalendar.room.views.PersonBasic;
import com.galveto.birthdaycalendar.room.views.PersonDetails;

/**
 * Version 7. There is a Migration for every step from 1 upward, so older installs upgrade one step
 * at a time.
 */
@Database(entities = {Person.class, Wish.class, LinkedId.class}, views = {PersonBasic.class, PersonDetails.class}, version = 7, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {

    private static final String DATABASE_NAME = "bddatabase.db";

    // volatile, so the double-checked lock in getDatabase gives every thread a fully built
    // instance.
    private static volatile AppDatabase INSTANCE;

    private static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE wishtable (_id INTEGER PRIMARY KEY AUTOINCREMENT,message TEXT)");
        }
    };
    private static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // This first contacts table has no primary key; the step to version 4 rebuilds it.
            database.execSQL("CREATE TABLE contacts ( _id INTEGER,name TEXT,linked_id TEXT,type INTEGER)");
        }
    };
    private static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // SQLite cannot add NOT NULL or primary key constraints to existing columns, so each
            // table is rebuilt: create a copy, copy the rows, drop the old table, rename the copy.
            // If any statement throws, endTransaction runs without success and the whole step is
            // rolled back.
            database.beginTransaction();
            String columns = "_id,name,image,bdate,phone,email";
            try {
                database.execSQL("CREATE TABLE " + "bdaytable_1 " + "(_id INTEGER PRIMARY KEY AUTOINCREMENT not null, name TEXT NOT NULL, image BLOB, bdate TEXT NOT NULL,phone TEXT,email TEXT)");
                database.execSQL("insert into bdaytable_1 select " + columns + " from " + "bdaytable");
                database.execSQL("Drop table bdaytable;");
                database.execSQL("alter table bdaytable_1 Rename to bdaytable");
                // Existing wishes get a title built from their ID; row 3 gets Wish #3.
                columns = "_id,'Wish #'||_id,message";
                database.execSQL("CREATE TABLE wishtable_1 (_id INTEGER PRIMARY KEY AUTOINCREMENT not null,title TEXT, message TEXT);");
                database.execSQL("insert into wishtable_1"
                        + " select " + columns + " from wishtable");
                database.execSQL("Drop table wishtable;");
                database.execSQL("alter table wishtable_1 Rename to wishtable");
                // _id is selected twice, so each existing link's personId starts out equal to its
                // own _id.
                columns = "_id,_id,name,linked_id,type";
                database.execSQL("CREATE Table contacts_1(_id INTEGER primary key autoincrement not null,personId INTEGER not null,name TEXT,linked_id TEXT,type INTEGER not null)");
                database.execSQL("INSERT INTO contacts_1 SELECT " + columns + " FROM contacts;");
                database.execSQL("Drop table contacts;");
                database.execSQL("alter table contacts_1 Rename to contacts");
                // For a date other than February 29, NextBirthday puts the current year in front
                // of the month and day. SUBSTR(bdate,5,6) of 1990-05-17 is -05-17, giving
                // 2024-05-17 in 2024; if that is before today, it moves one year on to 2025-05-17.
                // A SUBSTR(bdate,6,5) of 02-29 takes a separate branch.
                database.execSQL("create view `personBasic` AS Select _id AS ID,name AS Name,bdate AS Birthday,image As Image,(CASE WHEN SUBSTR (bdate, 6, 5) = '02-29' THEN date(CAST(CAST(SUBSTR (bdate,1, 4) AS integer)+(CAST(SUBSTR(DATE('NOW'),1,4) AS integer)- CAST(SUBSTR (bdate,1, 4) AS integer))/4+4 as char(4)) || SUBSTR (bdate, 5, 6),'localtime') WHEN date(SUBSTR(DATE('NOW','localtime'),1,4) || SUBSTR (bdate, 5, 6),'localtime')<date('now','localtime') THEN date(SUBSTR(DATE('NOW','localtime'),1,4) || SUBSTR (bdate, 5, 6),'+1 years','localtime')ELSE date(SUBSTR(DATE('NOW'),1,4) || SUBSTR (bdate, 5, 6),'localtime') END) AS NextBirthday from bdaytable");
                // personDetails has every bdaytable column plus the same NextBirthday expression.
                database.execSQL("create view `personDetails` AS Select *,(CASE WHEN SUBSTR (bdate, 6, 5) = '02-29' THEN date(CAST(CAST(SUBSTR (bdate,1, 4) AS integer)+(CAST(SUBSTR(DATE('NOW'),1,4) AS integer)- CAST(SUBSTR (bdate,1, 4) AS integer))/4+4 as char(4)) || SUBSTR (bdate, 5, 6),'localtime') WHEN date(SUBSTR(DATE('NOW','localtime'),1,4) || SUBSTR (bdate, 5, 6),'localtime')<date('now','localtime') THEN date(SUBSTR(DATE('NOW','localtime'),1,4) || SUBSTR (bdate, 5, 6),'+1 years','localtime')ELSE date(SUBSTR(DATE('NOW'),1,4) || SUBSTR (bdate, 5, 6),'localtime') END) AS NextBirthday from bdaytable");
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
    };

    private static final Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.beginTransaction();
            try {
                // These are the version 4 views with every 'localtime' modifier removed, so all
                // dates are computed from SQLite's UTC now.
                database.execSQL("drop view `personBasic`");
                database.execSQL("create view `personBasic` AS Select _id AS ID,name AS Name,bdate AS Birthday,image As Image,(CASE WHEN SUBSTR (bdate, 6, 5) = '02-29' THEN date(CAST(CAST(SUBSTR (bdate,1, 4) AS integer)+(CAST(SUBSTR(DATE('NOW'),1,4) AS integer)- CAST(SUBSTR (bdate,1, 4) AS integer))/4+4 as char(4)) || SUBSTR (bdate, 5, 6)) WHEN date(SUBSTR(DATE('NOW'),1,4) || SUBSTR (bdate, 5, 6))<date('now') THEN date(SUBSTR(DATE('NOW'),1,4) || SUBSTR (bdate, 5, 6),'+1 years')ELSE date(SUBSTR(DATE('NOW'),1,4) || SUBSTR (bdate, 5, 6)) END) AS NextBirthday from bdaytable");
                database.execSQL("drop view `personDetails`");
                database.execSQL("create view `personDetails` AS Select *,(CASE WHEN SUBSTR (bdate, 6, 5) = '02-29' THEN date(CAST(CAST(SUBSTR (bdate,1, 4) AS integer)+(CAST(SUBSTR(DATE('NOW'),1,4) AS integer)- CAST(SUBSTR (bdate,1, 4) AS integer))/4+4 as char(4)) || SUBSTR (bdate, 5, 6)) WHEN date(SUBSTR(DATE('NOW'),1,4) || SUBSTR (bdate, 5, 6))<date('now') THEN date(SUBSTR(DATE('NOW'),1,4) || SUBSTR (bdate, 5, 6),'+1 years')ELSE date(SUBSTR(DATE('NOW'),1,4) || SUBSTR (bdate, 5, 6)) END) AS NextBirthday from bdaytable");
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
    };

    private static final Migration MIGRATION_5_6 = new Migration(5, 6) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.beginTransaction();
            try {
                // These are the version 5 views, except that the before-today test compares
                // against the local date; the year and the result still come from UTC now.
                database.execSQL("drop view `personBasic`");
                database.execSQL("create view `personBasic` AS Select _id AS ID,name AS Name,bdate AS Birthday,image As Image,(CASE WHEN SUBSTR (bdate, 6, 5) = '02-29' THEN date(CAST(CAST(SUBSTR (bdate,1, 4) AS integer)+(CAST(SUBSTR(DATE('NOW'),1,4) AS integer)- CAST(SUBSTR (bdate,1, 4) AS integer))/4+4 as char(4)) || SUBSTR (bdate, 5, 6)) WHEN date(SUBSTR(DATE('NOW'),1,4) || SUBSTR (bdate, 5, 6))<date('now','localtime') THEN date(SUBSTR(DATE('NOW'),1,4) || SUBSTR (bdate, 5, 6),'+1 years')ELSE date(SUBSTR(DATE('NOW'),1,4) || SUBSTR (bdate, 5, 6)) END) AS NextBirthday from bdaytable");
                database.execSQL("drop view `personDetails`");
                database.execSQL("create view `personDetails` AS Select *,(CASE WHEN SUBSTR (bdate, 6, 5) = '02-29' THEN date(CAST(CAST(SUBSTR (bdate,1, 4) AS integer)+(CAST(SUBSTR(DATE('NOW'),1,4) AS integer)- CAST(SUBSTR (bdate,1, 4) AS integer))/4+4 as char(4)) || SUBSTR (bdate, 5, 6)) WHEN date(SUBSTR(DATE('NOW'),1,4) || SUBSTR (bdate, 5, 6))<date('now','localtime') THEN date(SUBSTR(DATE('NOW'),1,4) || SUBSTR (bdate, 5, 6),'+1 years')ELSE date(SUBSTR(DATE('NOW'),1,4) || SUBSTR (bdate, 5, 6)) END) AS NextBirthday from bdaytable");
                database.setTransactionSuccessful();
            }finally {
                database.endTransaction();
            }
        }
    };

    private static final Migration MIGRATION_6_7 = new Migration(6, 7) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.beginTransaction();
            try {
                database.execSQL("drop view `personBasic`");
                // Same views as version 6, except that a February 29 birthday falls on the next
                // February 29 that exists, counted from today in local time.
                database.execSQL("create view `personBasic` AS " + PersonBasic.QUERY);
                database.execSQL("drop view `personDetails`");
                database.execSQL("create view `personDetails` AS " + PersonDetails.QUERY);
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
    };

    // Room generates these DAO accessors.
    public abstract LinkedIdDao linkedIdDao();
    public abstract PersonDao personDao();
    public abstract WishDao wishDao();

    // Returns the single shared instance and builds it on the first call. The second null check,
    // made under the class lock, keeps two threads from both building one.
    public static AppDatabase getDatabase(final Context context) {
        if (INSTANCE == null) {
            synchronized (AppDatabase.class) {
                if (INSTANCE == null) {
                    // The application context is passed so the singleton holds no activity or
                    // service. allowMainThreadQueries lets DAO calls run on the UI thread without
                    // Room throwing.
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                            AppDatabase.class, DATABASE_NAME)
                            .addMigrations(MIGRATION_1_2, MIGRATION_2_3,MIGRATION_3_4,MIGRATION_4_5,MIGRATION_5_6,MIGRATION_6_7)

                            .allowMainThreadQueries()
                            .build();
                    // Runs once, just after the instance is built.
                    INSTANCE.updateDatabaseCreated(context.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    // Holds no value until setDatabaseCreated posts true.
    private final MutableLiveData<Boolean> mIsDatabaseCreated = new MutableLiveData<>();

    private void updateDatabaseCreated(final Context context) {
        // True only if the file is already on disk at this moment; otherwise nothing is posted.
        if (context.getDatabasePath(DATABASE_NAME).exists()) {
            setDatabaseCreated();
        }
    }

    private void setDatabaseCreated(){
        // postValue works from any thread, so getDatabase can be called off the main thread;
        // observers receive the value later on the main thread.
        mIsDatabaseCreated.postValue(true);
    }

    public LiveData<Boolean> getDatabaseCreated() {
        return mIsDatabaseCreated;
    }
}
