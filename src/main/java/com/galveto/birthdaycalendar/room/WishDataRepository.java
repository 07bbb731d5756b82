/*
 * Wraps the wish DAO of the Room AppDatabase. getWishList returns one LiveData list that is
 * created at construction. getWish, insertWish and deleteWish run on the calling thread.
 * insertWishAsync and updateWishAsync queue the write on an AsyncTask and return at once.
 */
package com.galveto.birthdaycalendar.room;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;

import com.galveto.birthdaycalendar.room.daos.WishDao;
import com.galveto.birthdaycalendar.room.entities.Wish;

import java.util.List;

    public class WishDataRepository
    {
        private WishDao mWishDao;
        /**
         * Created once per repository, so every getWishList call returns the same LiveData
         * instance.
         */
        private LiveData<List<Wish>> mAllWishes;

        public WishDataRepository(Application application)
        {
            AppDatabase db = AppDatabase.getDatabase(application.getBaseContext());
            mWishDao = db.wishDao();
            mAllWishes = mWishDao.getAllWishes();
        }

        public WishDataRepository(Context context)
        {
            AppDatabase db = AppDatabase.getDatabase(context);
            mWishDao = db.wishDao();
            mAllWishes = mWishDao.getAllWishes();
        }


        public LiveData<List<Wish>> getWishList()
        {
            return mAllWishes;
        }

        public void insertWishAsync(Wish wish)
        {
            // Queued on insertWishAsyncTask. Returns before the insert completes.
            new insertWishAsyncTask(mWishDao).execute(wish);
        }

        /**
         * Blocking counterpart of insertWishAsync. The DAO returns one row ID per inserted wish,
         * and element 0 is the ID of this one.
         */
        public long insertWish(Wish wish)
        {
            return mWishDao.InsertWishes(wish)[0];
        }

        public Wish getWish(int id)
        {
            return mWishDao.getWish(id);
        }

        public void updateWishAsync(Wish wish)
        {
            // Queued on updateWishAsyncTask, which updates a Wish in the background.
            new updateWishAsyncTask(mWishDao).execute(wish);
        }

        /**
         * Deletes on the calling thread and passes back the DAO's long result unchanged.
         */
        public long deleteWish(Wish wish)
        {
            return mWishDao.DeleteWishs(wish);
        }

        /**
         * Static, so a pending insert holds only the DAO and not the repository. Only the first
         * argument given to execute is inserted.
         */
        private static class insertWishAsyncTask extends AsyncTask<Wish, Void, Void>
        {
            private WishDao mAsyncTaskDao;

            insertWishAsyncTask(WishDao dao)
            {
                mAsyncTaskDao = dao;
            }

            @Override
            protected Void doInBackground(final Wish... params)
            {
                mAsyncTaskDao.InsertWishes(params[0]);
                return null;
            }
        }

        private static class deleteWishAsyncTask extends AsyncTask<Wish, Void, Void>
        {
            private WishDao mAsyncTaskDao;

            deleteWishAsyncTask(WishDao dao)
            {
                mAsyncTaskDao = dao;
            }

            @Override
            protected Void doInBackground(final Wish... params)
            {
                mAsyncTaskDao.DeleteWishs(params[0]);
                return null;
            }
        }

        /**
         * Only params[0] is updated; any further arguments given to execute are ignored.
         */
        private static class updateWishAsyncTask extends AsyncTask<Wish, Void, Void>
        {
            private WishDao mAsyncTaskDao;

            updateWishAsyncTask(WishDao dao)
            {
                mAsyncTaskDao = dao;
            }

            @Override
            protected Void doInBackground(final Wish... params)
            {
                mAsyncTaskDao.UpdateWishs(params[0]);
                return null;
            }
        }
    }
