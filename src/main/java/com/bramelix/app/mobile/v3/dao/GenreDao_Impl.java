/*
 * Reads and writes genre rows in genre_tbl through the shared RoomDatabase. Inserts, deletes and
 * updates each run in their own transaction, through adapters built once in the constructor. Reads
 * acquire a pooled RoomSQLiteQuery, which bound fills with at most one string, and query maps
 * every row to a GenreModel. first reduces that list to its first row, or to null when it is
 * empty.
 */
package com.bramelix.app.mobile.v3.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bramelix.app.mobile.v3.model.GenreModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class GenreDao_Impl implements GenreDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<GenreModel> __insertionAdapterOfGenreModel;

  private final EntityDeletionOrUpdateAdapter<GenreModel> __deletionAdapterOfGenreModel;

  private final EntityDeletionOrUpdateAdapter<GenreModel> __updateAdapterOfGenreModel;

  public GenreDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGenreModel = new EntityInsertionAdapter<GenreModel>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT combined with the unique index on genreId and title means a second genre with
        // the same pair throws. The same genreId under a new title is accepted, and a row with
        // either value null never clashes.
        return "INSERT OR ABORT INTO `genre_tbl` (`id`,`genreId`,`title`,`updatedDate`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, GenreModel value) {
        bindGenre(statement, value);
      }
    };
    this.__deletionAdapterOfGenreModel = new EntityDeletionOrUpdateAdapter<GenreModel>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `genre_tbl` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, GenreModel value) {
        // A null id matches no row, so nothing is deleted.
        if (value.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfGenreModel = new EntityDeletionOrUpdateAdapter<GenreModel>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `genre_tbl` SET `id` = ?,`genreId` = ?,`title` = ?,`updatedDate` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, GenreModel value) {
        // Slots 1 to 4 set every column and slot 5 selects the row by id, so a null id updates
        // nothing.
        bindGenre(statement, value);
        if (value.getId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, value.getId());
        }
      }
    };
  }

  private static void bindGenre(SupportSQLiteStatement statement, GenreModel value) {
    if (value.getId() == null) {
      statement.bindNull(1);
    } else {
      statement.bindLong(1, value.getId());
    }
    if (value.getGenreId() == null) {
      statement.bindNull(2);
    } else {
      statement.bindString(2, value.getGenreId());
    }
    if (value.getTitle() == null) {
      statement.bindNull(3);
    } else {
      statement.bindString(3, value.getTitle());
    }
    if (value.getUpdatedDate() == null) {
      statement.bindNull(4);
    } else {
      statement.bindString(4, value.getUpdatedDate());
    }
  }

  @Override
  public void insert(final GenreModel genre) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfGenreModel.insert(genre);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final GenreModel genre) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfGenreModel.handle(genre);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final GenreModel genre) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfGenreModel.handle(genre);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<GenreModel> getAll() {
    // With no WHERE or ORDER BY, every genre comes back in no fixed order. An empty table gives an
    // empty list, not null.
    final String _sql = "SELECT * FROM genre_tbl";
    return query(RoomSQLiteQuery.acquire(_sql, 0));
  }

  @Override
  public GenreModel findById(final String genreId) {
    // genreId is a TEXT column, so the match is exact text: "07" does not find "7".
    final String _sql = "SELECT * FROM genre_tbl WHERE genreId = ? LIMIT 1";
    return first(query(bound(_sql, genreId)));
  }

  @Override
  public GenreModel findByTitle(final String title) {
    // Several genres may share a title under different ids, and LIMIT 1 without ORDER BY returns
    // an unspecified one of them.
    final String _sql = "SELECT * FROM genre_tbl WHERE title = ? LIMIT 1";
    return first(query(bound(_sql, title)));
  }

  private static RoomSQLiteQuery bound(String sql, String value) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(sql, 1);
    // A null value binds NULL, and = NULL matches nothing, so a lookup with null returns null.
    if (value == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, value);
    }
    return _statement;
  }

  private static GenreModel first(List<GenreModel> list) {
    return list.isEmpty() ? null : list.get(0);
  }

  private List<GenreModel> query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfGenreId = CursorUtil.getColumnIndexOrThrow(_cursor, "genreId");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfUpdatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedDate");
      final List<GenreModel> _result = new ArrayList<GenreModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        // Each column is checked with isNull first, so NULL values stay null in the GenreModel.
        final Long _tmpId = _cursor.isNull(_cursorIndexOfId) ? null : _cursor.getLong(_cursorIndexOfId);
        final String _tmpGenreId = _cursor.isNull(_cursorIndexOfGenreId) ? null : _cursor.getString(_cursorIndexOfGenreId);
        final String _tmpTitle = _cursor.isNull(_cursorIndexOfTitle) ? null : _cursor.getString(_cursorIndexOfTitle);
        final String _tmpUpdatedDate = _cursor.isNull(_cursorIndexOfUpdatedDate) ? null : _cursor.getString(_cursorIndexOfUpdatedDate);
        _result.add(new GenreModel(_tmpId,_tmpGenreId,_tmpTitle,_tmpUpdatedDate));
      }
      return _result;
    } finally {
      // The pooled query is released even when mapping throws, which is why every lookup acquires
      // a fresh one.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Empty, since the genre columns are plain Long and String values.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
