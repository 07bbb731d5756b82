package com.galveto.birthdaycalendar.room.daos;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.galveto.birthdaycalendar.room.entities.Wish;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room's implementation of WishDao; it runs each statement against wishtable in the `_id`,
 * `title`, `message` column order.
 */
@SuppressWarnings("unchecked")
public final class WishDao_Impl implements WishDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Wish> __insertionAdapterOfWish;

  private final EntityDeletionOrUpdateAdapter<Wish> __deletionAdapterOfWish;

  private final EntityDeletionOrUpdateAdapter<Wish> __updateAdapterOfWish;

  public WishDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWish = new EntityInsertionAdapter<Wish>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an ID of 0 into NULL, so SQLite assigns a new row ID. Any other ID
        // replaces the existing row with that key.
        return "INSERT OR REPLACE INTO `wishtable` (`_id`,`title`,`message`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Wish value) {
        stmt.bindLong(1, value.ID);
        if (value.Title == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.Title);
        }
        if (value.Message == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.Message);
        }
      }
    };
    this.__deletionAdapterOfWish = new EntityDeletionOrUpdateAdapter<Wish>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `wishtable` WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Wish value) {
        stmt.bindLong(1, value.ID);
      }
    };
    this.__updateAdapterOfWish = new EntityDeletionOrUpdateAdapter<Wish>(__db) {
      @Override
      public String createQuery() {
        // The key is both set and matched from the same value, so an update never moves a row to
        // another ID. Wishes with no matching row are left alone.
        return "UPDATE OR ABORT `wishtable` SET `_id` = ?,`title` = ?,`message` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Wish value) {
        stmt.bindLong(1, value.ID);
        if (value.Title == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.Title);
        }
        if (value.Message == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.Message);
        }
        stmt.bindLong(4, value.ID);
      }
    };
  }

  @Override
  public Long[] InsertWishes(final Wish... wish) {
    // Room rejects this blocking call inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All inserts share one transaction. If any insert throws, setTransactionSuccessful is
      // skipped and endTransaction rolls back the whole batch.
      Long[] _result = __insertionAdapterOfWish.insertAndReturnIdsArrayBox(wish);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int DeleteWishs(final Wish... wish) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handleMultiple sums the rows changed. A wish whose ID matches no row adds 0, and an empty
      // argument list returns 0.
      _total += __deletionAdapterOfWish.handleMultiple(wish);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int UpdateWishs(final Wish... wish) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      _total += __updateAdapterOfWish.handleMultiple(wish);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<Wish>> getAllWishes() {
    final String _sql = "Select * from wishtable";
    // The statement lives as long as the LiveData, because the query reruns after every change to
    // wishtable. It is released in finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The query reruns only when wishtable is invalidated. false means the callable is not wrapped
    // in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"wishtable"}, false, new Callable<List<Wish>>() {
      @Override
      public List<Wish> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfID = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
          final List<Wish> _result = new ArrayList<Wish>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Wish _item;
            _item = new Wish();
            _item.ID = _cursor.getInt(_cursorIndexOfID);
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _item.Title = null;
            } else {
              _item.Title = _cursor.getString(_cursorIndexOfTitle);
            }
            if (_cursor.isNull(_cursorIndexOfMessage)) {
              _item.Message = null;
            } else {
              _item.Message = _cursor.getString(_cursorIndexOfMessage);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Wish getWish(final int id) {
    final String _sql = "Select * from wishtable where _id=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfID = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final Wish _result;
      // _id is the primary key, so at most one row matches. No match yields null.
      if(_cursor.moveToFirst()) {
        _result = new Wish();
        _result.ID = _cursor.getInt(_cursorIndexOfID);
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _result.Title = null;
        } else {
          _result.Title = _cursor.getString(_cursorIndexOfTitle);
        }
        if (_cursor.isNull(_cursorIndexOfMessage)) {
          _result.Message = null;
        } else {
          _result.Message = _cursor.getString(_cursorIndexOfMessage);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the statement returns to the pool, even when reading a row
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Every column maps to int or String, so no type converters are required.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
