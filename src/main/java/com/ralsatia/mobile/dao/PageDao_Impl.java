/*
 * Implements PageDao on Room for the page table: three statement adapters write PageModel rows,
 * and three SELECT methods read them back through one shared cursor mapper. The constructor builds
 * the insert, delete-by-id and update-by-id adapters once against the given RoomDatabase. insert,
 * delete and update each run their adapter in its own transaction and end it in finally, so a
 * thrown SQLite error rolls back. getAll, findByPageNumber and findById bind their arguments to a
 * pooled RoomSQLiteQuery and pass it to query, which maps every row and releases the statement;
 * the two find methods return the first row or null.
 */
package com.ralsatia.mobile.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bramelix.app.mobile.v3.model.PageModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class PageDao_Impl implements PageDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PageModel> __insertionAdapterOfPageModel;

  private final EntityDeletionOrUpdateAdapter<PageModel> __deletionAdapterOfPageModel;

  private final EntityDeletionOrUpdateAdapter<PageModel> __updateAdapterOfPageModel;

  public PageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR ABORT makes a duplicate primary key fail with a constraint error instead of
    // replacing the row; bindPage fills the seven placeholders in the same order as the column
    // list.
    this.__insertionAdapterOfPageModel = new EntityInsertionAdapter<PageModel>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `page` (`id`,`pageId`,`chapter_id`,`source`,`remarks`,`picture`,`pages`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, PageModel value) {
        bindPage(statement, value);
      }
    };
    // Deletes match on id alone, so only the id is bound; a null id binds NULL, and `id` = NULL
    // matches no row.
    this.__deletionAdapterOfPageModel = new EntityDeletionOrUpdateAdapter<PageModel>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `page` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, PageModel value) {
        if (value.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, value.getId());
        }
      }
    };
    // bindPage fills placeholders 1–7 for SET, then the id is bound again at 8 for WHERE; because
    // `id` is set to the value it is matched on, a row is found by its current id and its key
    // stays the same.
    this.__updateAdapterOfPageModel = new EntityDeletionOrUpdateAdapter<PageModel>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `page` SET `id` = ?,`pageId` = ?,`chapter_id` = ?,`source` = ?,`remarks` = ?,`picture` = ?,`pages` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, PageModel value) {
        bindPage(statement, value);
        if (value.getId() == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, value.getId());
        }
      }
    };
  }

  /**
   * Shared by insert and update so both bind the same seven values at indexes 1–7, each binding
   * NULL when its field is null; getPage_number feeds column `pages`, strings use bindString and
   * the numeric fields bindLong.
   */
  private static void bindPage(SupportSQLiteStatement statement, PageModel value) {
    if (value.getId() == null) {
      statement.bindNull(1);
    } else {
      statement.bindLong(1, value.getId());
    }
    if (value.getPageId() == null) {
      statement.bindNull(2);
    } else {
      statement.bindLong(2, value.getPageId());
    }
    if (value.getChapterId() == null) {
      statement.bindNull(3);
    } else {
      statement.bindLong(3, value.getChapterId());
    }
    if (value.getSource() == null) {
      statement.bindNull(4);
    } else {
      statement.bindString(4, value.getSource());
    }
    if (value.getRemarks() == null) {
      statement.bindNull(5);
    } else {
      statement.bindString(5, value.getRemarks());
    }
    if (value.getPicture() == null) {
      statement.bindNull(6);
    } else {
      statement.bindString(6, value.getPicture());
    }
    if (value.getPage_number() == null) {
      statement.bindNull(7);
    } else {
      statement.bindLong(7, value.getPage_number());
    }
  }

  @Override
  public void insert(final PageModel page) {
    // The try/finally always ends the transaction, and the write commits only if
    // setTransactionSuccessful was reached.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPageModel.insert(page);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final PageModel page) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows changed, which is dropped here, so deleting a page that
      // is not stored does nothing and raises no error.
      __deletionAdapterOfPageModel.handle(page);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final PageModel page) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfPageModel.handle(page);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<PageModel> getAll(final int chapterId) {
    // In SQLite's ascending order, rows whose `pages` is NULL come first.
    final String _sql = "SELECT * FROM page where chapter_id=? ORDER BY pages ASC";
    // acquire takes a pooled statement sized for one argument; query releases it in its finally
    // block, so it must not be used after that call.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, chapterId);
    return query(_statement);
  }

  @Override
  public PageModel findByPageNumber(final int pageNumber, final int chapterId) {
    // LIMIT 1 keeps one row when several share a page number in a chapter; without ORDER BY, which
    // one comes back is not fixed.
    final String _sql = "SELECT * FROM page WHERE pages = ? and chapter_id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, pageNumber);
    _statement.bindLong(2, chapterId);
    return first(query(_statement));
  }

  @Override
  public PageModel findById(final String id) {
    final String _sql = "SELECT * FROM page WHERE id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null id binds NULL, which matches no row, so findById(null) returns null.
    if (id == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, id);
    }
    return first(query(_statement));
  }

  /**
   * Callers of the find methods get null, not an exception, when no row matched.
   */
  private static PageModel first(List<PageModel> list) {
    return list.isEmpty() ? null : list.get(0);
  }

  private List<PageModel> query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are looked up once by name before the loop, so SELECT * works whatever the column
      // order; a missing column throws IllegalArgumentException.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPageId = CursorUtil.getColumnIndexOrThrow(_cursor, "pageId");
      final int _cursorIndexOfChapterId = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter_id");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfRemarks = CursorUtil.getColumnIndexOrThrow(_cursor, "remarks");
      final int _cursorIndexOfPicture = CursorUtil.getColumnIndexOrThrow(_cursor, "picture");
      final int _cursorIndexOfPageNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "pages");
      final List<PageModel> _result = new ArrayList<PageModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        // isNull is checked first because getInt on a NULL column would read as 0 and hide the
        // missing value.
        final Integer _tmpId = _cursor.isNull(_cursorIndexOfId) ? null : _cursor.getInt(_cursorIndexOfId);
        final Integer _tmpPageId = _cursor.isNull(_cursorIndexOfPageId) ? null : _cursor.getInt(_cursorIndexOfPageId);
        final Integer _tmpChapterId = _cursor.isNull(_cursorIndexOfChapterId) ? null : _cursor.getInt(_cursorIndexOfChapterId);
        final String _tmpSource = _cursor.isNull(_cursorIndexOfSource) ? null : _cursor.getString(_cursorIndexOfSource);
        final String _tmpRemarks = _cursor.isNull(_cursorIndexOfRemarks) ? null : _cursor.getString(_cursorIndexOfRemarks);
        final String _tmpPicture = _cursor.isNull(_cursorIndexOfPicture) ? null : _cursor.getString(_cursorIndexOfPicture);
        final Integer _tmpPage_number = _cursor.isNull(_cursorIndexOfPageNumber) ? null : _cursor.getInt(_cursorIndexOfPageNumber);
        _result.add(new PageModel(_tmpId,_tmpPageId,_tmpChapterId,_tmpSource,_tmpRemarks,_tmpPicture,_tmpPage_number));
      }
      return _result;
    } finally {
      // Runs even when a column lookup throws, so the cursor is closed and the pooled statement
      // returned in every case.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Empty because every column maps directly to an Integer or a String.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
