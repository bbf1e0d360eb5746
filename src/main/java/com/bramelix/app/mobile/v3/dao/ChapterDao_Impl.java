/*
 * Reads and writes chapter rows in chapter_tbl through the shared RoomDatabase. Writes go through
 * adapters and a shared statement built once in the constructor, each inside its own transaction,
 * so a failure rolls back everything that call did. Reads acquire a pooled RoomSQLiteQuery, bind
 * it and pass it to query, which maps each row to a ChapterModel and releases the statement. The
 * single-row lookups then take the first element, or null for an empty list.
 */
package com.bramelix.app.mobile.v3.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.bramelix.app.mobile.v3.model.ChapterModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("unchecked")
public final class ChapterDao_Impl implements ChapterDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ChapterModel> __insertionAdapterOfChapterModel;

  private final EntityDeletionOrUpdateAdapter<ChapterModel> __deletionAdapterOfChapterModel;

  private final EntityDeletionOrUpdateAdapter<ChapterModel> __updateAdapterOfChapterModel;

  /**
   * Reused across calls: deleteByMangaId acquires it, binds the manga id and releases it
   * afterwards.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByMangaId;

  public ChapterDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChapterModel = new EntityInsertionAdapter<ChapterModel>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT combined with the unique index on chapterId means that inserting a chapterId
        // that already exists throws a constraint error. A null chapterId never clashes, because
        // SQLite treats nulls as distinct. A null id lets AUTOINCREMENT assign one.
        return "INSERT OR ABORT INTO `chapter_tbl` (`id`,`chapterId`,`mangaId`,`chapterNumber`,`title`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, ChapterModel value) {
        bindChapter(statement, value);
      }
    };
    this.__deletionAdapterOfChapterModel = new EntityDeletionOrUpdateAdapter<ChapterModel>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `chapter_tbl` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, ChapterModel value) {
        // A null id binds NULL, and id = NULL never matches, so deleting a chapter that was never
        // saved removes nothing.
        if (value.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfChapterModel = new EntityDeletionOrUpdateAdapter<ChapterModel>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `chapter_tbl` SET `id` = ?,`chapterId` = ?,`mangaId` = ?,`chapterNumber` = ?,`title` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, ChapterModel value) {
        // Slots 1 to 5 are the SET values from bindChapter. Slot 6 is the WHERE id, so a null id
        // updates nothing.
        bindChapter(statement, value);
        if (value.getId() == null) {
          statement.bindNull(6);
        } else {
          statement.bindLong(6, value.getId());
        }
      }
    };
    this.__preparedStmtOfDeleteByMangaId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM chapter_tbl WHERE mangaId = ?";
        return _query;
      }
    };
  }

  private static void bindChapter(SupportSQLiteStatement statement, ChapterModel value) {
    if (value.getId() == null) {
      statement.bindNull(1);
    } else {
      statement.bindLong(1, value.getId());
    }
    if (value.getChapterId() == null) {
      statement.bindNull(2);
    } else {
      statement.bindLong(2, value.getChapterId());
    }
    if (value.getMangaId() == null) {
      statement.bindNull(3);
    } else {
      statement.bindLong(3, value.getMangaId());
    }
    if (value.getChapterNumber() == null) {
      statement.bindNull(4);
    } else {
      statement.bindLong(4, value.getChapterNumber());
    }
    if (value.getTitle() == null) {
      statement.bindNull(5);
    } else {
      statement.bindString(5, value.getTitle());
    }
  }

  @Override
  public void insertAll(final List<ChapterModel> chapters) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All items go in one transaction. If the third of five has a duplicate chapterId, the
      // exception skips setTransactionSuccessful and endTransaction rolls back the first two as
      // well.
      __insertionAdapterOfChapterModel.insert(chapters);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final ChapterModel chapter) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfChapterModel.insert(chapter);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final ChapterModel chapter) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfChapterModel.handle(chapter);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final ChapterModel chapter) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfChapterModel.handle(chapter);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByMangaId(final long mangaId) {
    __db.assertNotSuspendingTransaction();
    // The statement is bound before the transaction opens and handed back in finally, after
    // endTransaction, so it is released even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByMangaId.acquire();
    _stmt.bindLong(1, mangaId);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByMangaId.release(_stmt);
    }
  }

  @Override
  public List<ChapterModel> getAll(final long mangaId) {
    // There is no ORDER BY, so chapters come back in whatever order SQLite yields, not by chapter
    // number.
    final String _sql = "SELECT * FROM chapter_tbl WHERE mangaId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, mangaId);
    return query(_statement);
  }

  @Override
  public ChapterModel findById(final String chapterId) {
    final String _sql = "SELECT * FROM chapter_tbl WHERE chapterId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // The id arrives as a String but chapterId is an INTEGER column, so SQLite converts a numeric
    // string before comparing and "12" finds chapter 12. A null id matches nothing and gives null.
    bindStringOrNull(_statement, 1, chapterId);
    return first(query(_statement));
  }

  @Override
  public ChapterModel getNextChapter(final String chapterId) {
    // The chapter after the given one in the same manga, by chapter number.
    final String _sql = "SELECT * FROM chapter_tbl WHERE mangaId = (SELECT mangaId FROM chapter_tbl WHERE chapterId = ?) AND chapterNumber > (SELECT chapterNumber FROM chapter_tbl WHERE chapterId = ?) ORDER BY chapterNumber ASC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    // Both placeholders take the same id, and only numbers strictly greater count. With chapters
    // numbered 1, 2 and 3 in one manga, the id of chapter 2 yields chapter 3. The id of chapter 3
    // yields null, and so does an id not in the table, because its subqueries give NULL.
    bindStringOrNull(_statement, 1, chapterId);
    bindStringOrNull(_statement, 2, chapterId);
    return first(query(_statement));
  }

  @Override
  public ChapterModel findByTitle(final String title) {
    final String _sql = "SELECT * FROM chapter_tbl WHERE title = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // Titles are matched across every manga, and without ORDER BY the row returned among equal
    // titles is not fixed.
    bindStringOrNull(_statement, 1, title);
    return first(query(_statement));
  }

  private static void bindStringOrNull(RoomSQLiteQuery statement, int index, String value) {
    if (value == null) {
      statement.bindNull(index);
    } else {
      statement.bindString(index, value);
    }
  }

  private static ChapterModel first(List<ChapterModel> list) {
    return list.isEmpty() ? null : list.get(0);
  }

  private List<ChapterModel> query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once per query, and a missing column throws rather
      // than reading the wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfChapterId = CursorUtil.getColumnIndexOrThrow(_cursor, "chapterId");
      final int _cursorIndexOfMangaId = CursorUtil.getColumnIndexOrThrow(_cursor, "mangaId");
      final int _cursorIndexOfChapterNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "chapterNumber");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final List<ChapterModel> _result = new ArrayList<ChapterModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        // Each column is checked with isNull first, so a NULL stays null instead of becoming a
        // number.
        final Long _tmpId = _cursor.isNull(_cursorIndexOfId) ? null : _cursor.getLong(_cursorIndexOfId);
        final Long _tmpChapterId = _cursor.isNull(_cursorIndexOfChapterId) ? null : _cursor.getLong(_cursorIndexOfChapterId);
        final Long _tmpMangaId = _cursor.isNull(_cursorIndexOfMangaId) ? null : _cursor.getLong(_cursorIndexOfMangaId);
        final Integer _tmpChapterNumber = _cursor.isNull(_cursorIndexOfChapterNumber) ? null : _cursor.getInt(_cursorIndexOfChapterNumber);
        final String _tmpTitle = _cursor.isNull(_cursorIndexOfTitle) ? null : _cursor.getString(_cursorIndexOfTitle);
        _result.add(new ChapterModel(_tmpId,_tmpChapterId,_tmpMangaId,_tmpChapterNumber,_tmpTitle));
      }
      return _result;
    } finally {
      // The pooled query is released in finally, even when mapping throws, and must not be used
      // after this.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Empty, since every column maps to a plain Long, Integer or String.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
