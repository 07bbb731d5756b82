package com.galveto.birthdaycalendar.room.daos;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.galveto.birthdaycalendar.room.entities.LinkedId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LinkedIdDao_Impl implements LinkedIdDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<LinkedId> __insertionAdapterOfLinkedId;

  private final EntityDeletionOrUpdateAdapter<LinkedId> __updateAdapterOfLinkedId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteLinkedIDs;

  public LinkedIdDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE deletes any row that conflicts on a unique key and inserts the new one, so
    // re-inserting overwrites instead of failing.
    this.__insertionAdapterOfLinkedId = new EntityInsertionAdapter<LinkedId>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an ID of 0 into NULL, so the database assigns a fresh key instead of
        // writing a row with key 0.
        return "INSERT OR REPLACE INTO `contacts` (`_id`,`personId`,`name`,`linked_id`,`type`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LinkedId value) {
        stmt.bindLong(1, value.ID);
        stmt.bindLong(2, value.PersonID);
        if (value.Name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.Name);
        }
        if (value.LinkedId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.LinkedId);
        }
        stmt.bindLong(5, value.type);
      }
    };
    this.__updateAdapterOfLinkedId = new EntityDeletionOrUpdateAdapter<LinkedId>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `contacts` SET `_id` = ?,`personId` = ?,`name` = ?,`linked_id` = ?,`type` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LinkedId value) {
        stmt.bindLong(1, value.ID);
        stmt.bindLong(2, value.PersonID);
        if (value.Name == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.Name);
        }
        if (value.LinkedId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.LinkedId);
        }
        stmt.bindLong(5, value.type);
        // The WHERE key is bound from the same ID field, so rows are matched by ID; an ID not in
        // the table updates nothing and adds 0 to the total.
        stmt.bindLong(6, value.ID);
      }
    };
    this.__preparedStmtOfDeleteLinkedIDs = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "Delete from contacts where personId=? and type=?";
        return _query;
      }
    };
  }

  @Override
  public void InsertLinkedIDs(final LinkedId... linkedIds) {
    __db.assertNotSuspendingTransaction();
    // One transaction covers the whole batch: if any row fails, none of the batch is kept.
    __db.beginTransaction();
    try {
      __insertionAdapterOfLinkedId.insert(linkedIds);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int UpdateLinkedIDs(final LinkedId... linkedIds) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfLinkedId.handleMultiple(linkedIds);
      __db.setTransactionSuccessful();
      // The total counts rows actually changed, which can be fewer than the items passed.
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int DeleteLinkedIDs(final int id, final int type) {
    __db.assertNotSuspendingTransaction();
    // The compiled statement is cached and shared between calls; releasing it in the finally block
    // returns it for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteLinkedIDs.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, type);
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteLinkedIDs.release(_stmt);
    }
  }

  @Override
  public List<LinkedId> getLinkedIDs(final int id) {
    final String _sql = "Select * from contacts where personId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfID = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfPersonID = CursorUtil.getColumnIndexOrThrow(_cursor, "personId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfLinkedId = CursorUtil.getColumnIndexOrThrow(_cursor, "linked_id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      // Sized from the row count; when no rows match, the result is an empty list, never null.
      final List<LinkedId> _result = new ArrayList<LinkedId>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LinkedId _item;
        _item = new LinkedId();
        _item.ID = _cursor.getInt(_cursorIndexOfID);
        _item.PersonID = _cursor.getLong(_cursorIndexOfPersonID);
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.Name = null;
        } else {
          _item.Name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfLinkedId)) {
          _item.LinkedId = null;
        } else {
          _item.LinkedId = _cursor.getString(_cursorIndexOfLinkedId);
        }
        _item.type = _cursor.getInt(_cursorIndexOfType);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public boolean isLinkedIdSaved(final String linkedId) {
    final String _sql = "SELECT CAST(CASE WHEN COUNT(*) > 0 THEN 1 ELSE 0 END AS BIT) FROM contacts WHERE linked_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // SQL NULL never equals anything, so a null linkedId matches no row and the count is 0.
    if (linkedId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, linkedId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final boolean _result;
      // COUNT(*) always returns one row, so the false branch only covers an empty cursor.
      if (_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed because every column binds as a long, a string or NULL.
    return Collections.emptyList();
  }
}
