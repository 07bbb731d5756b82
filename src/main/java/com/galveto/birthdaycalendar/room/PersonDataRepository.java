/*
 * Gives callers one entry point to the person and linked-ID tables of the Room AppDatabase through
 * its two DAOs. Queries return either observable LiveData or plain lists and objects computed on
 * the caller's thread. insertPersonAsync, deletePerson, updatePerson and the linked-ID writes run
 * on AsyncTask background threads and return at once. insertPerson writes synchronously so that it
 * can return the new row ID. Both constructors set up the same state and differ only in where the
 * Context comes from.
 */
package com.galveto.birthdaycalendar.room;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.galveto.birthdaycalendar.room.daos.LinkedIdDao;
import com.galveto.birthdaycalendar.room.daos.PersonDao;
import com.galveto.birthdaycalendar.room.entities.LinkedId;
import com.galveto.birthdaycalendar.room.entities.Person;
import com.galveto.birthdaycalendar.room.views.PersonBasic;
import com.galveto.birthdaycalendar.room.views.PersonDetails;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class PersonDataRepository
{

    private PersonDao mPersonDao;
    private LinkedIdDao mLinkedIdDao;
    /**
     * Built once per repository, so every observer of getPersonList shares a single query.
     */
    private LiveData<List<PersonDetails>> mAllPersons;
    private MutableLiveData<String> search;

    public PersonDataRepository(Application application)
    {
        AppDatabase db = AppDatabase.getDatabase(application.getBaseContext());
        mPersonDao = db.personDao();
        mLinkedIdDao = db.linkedIdDao();
        // "%%" puts nothing between the two wildcards, so every person row matches.
        mAllPersons = mPersonDao.getAllPersons("%%");
    }

    public PersonDataRepository(Context context)
    {
        AppDatabase db = AppDatabase.getDatabase(context);
        mPersonDao = db.personDao();
        mLinkedIdDao = db.linkedIdDao();
        mAllPersons = mPersonDao.getAllPersons("%%");
    }

    public LiveData<List<PersonDetails>> getPersonList()
    {
        return mAllPersons;
    }

    /**
     * Builds a new LiveData query on each call. The text is wrapped in % signs, so "ann" becomes
     * "%ann%" and matches names that contain it. A % or _ in Name also acts as a wildcard.
     */
    public LiveData<List<PersonDetails>> searchPersonBy(String Name)
    {
        return mPersonDao.getAllPersons("%" + Name + "%");
    }

    /**
     * Month is zero-based as in java.util.Calendar, so Month 0 with Date 5 formats as yyyy-01-05.
     * Calendar is lenient by default, so an overflowing Date such as 32 in Month 0 rolls over to
     * day 1 of the next month. Locale.ENGLISH keeps the digits ASCII.
     */
    public LiveData<List<PersonDetails>> searchPersonByDate(int Year, int Month, int Date)
    {
        Calendar cal = Calendar.getInstance();
        cal.set(Year, Month, Date);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        String dateText = sdf.format(cal.getTime());

        return mPersonDao.getBirthdaysOnDate(dateText);
    }

    /**
     * This getter and the plain getters below run their DAO query on the calling thread and block
     * until it returns.
     */
    public List<PersonDetails> getTodayBirthday()
    {
        return mPersonDao.getBirthdaysToday();
    }

    public List<PersonBasic> getTomorrowBirthday()
    {
        return mPersonDao.getBirthdaysTomorrow();
    }

    public List<PersonBasic> getNextWeekBirthday()
    {
        return mPersonDao.getBirthdaysNextWeek();
    }

    public List<LinkedId> getLinkedIdList(int PersonId)
    {
        return mLinkedIdDao.getLinkedIDs(PersonId);
    }

    public boolean IsLinkedIdSaved(String linkedId)
    {
        return mLinkedIdDao.isLinkedIdSaved(linkedId);
    }

    public List<Person> getBirthdayList()
    {
        return mPersonDao.getBirthdayNameList();
    }

    public void insertPersonAsync(Person person)
    {
        new insertPersonAsyncTask(mPersonDao).execute(person);
    }

    /**
     * Synchronous. The DAO returns an array of row IDs for the varargs insert, and its first
     * element is the only one here.
     */
    public long insertPerson(Person person)
    {
        return mPersonDao.InsertPersons(person)[0];
    }

    public void deletePerson(Person person)
    {
        new deletePersonAsyncTask(mPersonDao).execute(person);
    }

    public Person getPerson(int ID)
    {
        return mPersonDao.getPerson(ID);
    }

    public PersonDetails getPersonDetails(int ID)
    {
        return mPersonDao.getPersonDetails(ID);
    }

    public void updatePerson(Person person)
    {
        new updatePersonAsyncTask(mPersonDao).execute(person);
    }

    public void insertLinkedId(LinkedId linkedId)
    {
        new insertLinkedIdAsyncTask(mLinkedIdDao).execute(linkedId);
    }

    public void updateLinkedId(LinkedId linkedId)
    {
        new updateLinkedIdAsyncTask(mLinkedIdDao).execute(linkedId);
    }

    /**
     * Both IDs travel as the task's varargs, PersonID first and TypeId second. The task reads them
     * back by position, so the two orders must stay in step.
     */
    public void deleteLinkedId(int PersonID, int TypeId)
    {
        new deleteLinkedIdAsyncTask(mLinkedIdDao).execute(PersonID, TypeId);
    }

    /**
     * Each task below is static and holds only its DAO, so a queued write keeps no reference to
     * the repository. Each insert or update task uses only params[0].
     */
    private static class insertPersonAsyncTask extends AsyncTask<Person, Void, Void>
    {
        private PersonDao mAsyncTaskDao;

        insertPersonAsyncTask(PersonDao dao)
        {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(final Person... params)
        {
            mAsyncTaskDao.InsertPersons(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
        }
    }

    private static class deletePersonAsyncTask extends AsyncTask<Person, Void, Void>
    {
        private PersonDao mAsyncTaskDao;

        deletePersonAsyncTask(PersonDao dao)
        {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(final Person... params)
        {
            // This task passes the whole varargs array, though deletePerson supplies a single
            // Person.
            mAsyncTaskDao.DeletePersons(params);
            return null;
        }
    }

    private static class updatePersonAsyncTask extends AsyncTask<Person, Void, Void>
    {
        private PersonDao mAsyncTaskDao;

        updatePersonAsyncTask(PersonDao dao)
        {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(final Person... params)
        {
            mAsyncTaskDao.UpdatePersons(params[0]);
            return null;
        }
    }


    private static class insertLinkedIdAsyncTask extends AsyncTask<LinkedId, Void, Void>
    {
        private LinkedIdDao mAsyncTaskDao;

        insertLinkedIdAsyncTask(LinkedIdDao dao)
        {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(final LinkedId... params)
        {
            mAsyncTaskDao.InsertLinkedIDs(params[0]);
            return null;
        }
    }

    private static class updateLinkedIdAsyncTask extends AsyncTask<LinkedId, Void, Void>
    {
        private LinkedIdDao mAsyncTaskDao;

        updateLinkedIdAsyncTask(LinkedIdDao dao)
        {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(final LinkedId... params)
        {
            mAsyncTaskDao.UpdateLinkedIDs(params[0]);
            return null;
        }
    }

    private static class deleteLinkedIdAsyncTask extends AsyncTask<Integer, Void, Void>
    {
        private LinkedIdDao mAsyncTaskDao;

        deleteLinkedIdAsyncTask(LinkedIdDao dao)
        {
            mAsyncTaskDao = dao;
        }

        @Override
        protected Void doInBackground(final Integer... params)
        {
            mAsyncTaskDao.DeleteLinkedIDs(params[0], params[1]);
            return null;
        }
    }
}
