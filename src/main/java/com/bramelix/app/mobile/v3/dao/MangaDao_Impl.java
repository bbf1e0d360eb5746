/*
 * Stores MangaModel objects as rows of the MangaModel SQLite table through Room and reads them
 * back. Writes go through adapters built once in the constructor: insert, delete by id, full-row
 * update by id, and a shared statement that sets only http_header. Each write runs in its own
 * transaction, which commits only if the statement returned without throwing. Reads prepare a
 * fresh query, look up each of the 22 column indexes by name, and copy every row into a
 * MangaModel, turning SQL NULL into Java null and the stored integer flag into a Boolean. Each DAO
 * method blocks the caller and first checks that it is not inside a suspending transaction.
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

import com.bramelix.app.mobile.v3.model.MangaModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements MangaDao on top of a single RoomDatabase. Every adapter and shared statement below is
 * bound to that database, so one instance must be used with the database that created it.
 */
@SuppressWarnings("unchecked")
public final class MangaDao_Impl implements MangaDao {
  /**
   * Database that every method uses for transactions, the suspending-transaction check and running
   * read queries.
   */
  private final RoomDatabase __db;

  /**
   * Holds the INSERT SQL and the binder that maps all 22 MangaModel properties to placeholders 1
   * to 22.
   */
  private final EntityInsertionAdapter<MangaModel> __insertionAdapterOfMangaModel;

  /**
   * Deletes one row chosen by the id column. Only the id property of the passed model is bound.
   */
  private final EntityDeletionOrUpdateAdapter<MangaModel> __deletionAdapterOfMangaModel;

  /**
   * Rewrites all 22 columns of the row whose id equals the model's id.
   */
  private final EntityDeletionOrUpdateAdapter<MangaModel> __updateAdapterOfMangaModel;

  /**
   * Reusable compiled statement for updateHeader. Between acquire and release, only one caller
   * uses it at a time.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateHeader;

  /**
   * Builds the adapters and the shared statement; each createQuery supplies the SQL used when that
   * statement is prepared. The binders depend on the placeholder order in that SQL, so changing a
   * column list means renumbering every bind index below it.
   */
  public MangaDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMangaModel = new EntityInsertionAdapter<MangaModel>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT means a constraint violation, such as a duplicate unique value, aborts this
        // statement and throws. The caller then skips setTransactionSuccessful, so the insert is
        // rolled back. The 22 placeholders follow the column list in order.
        return "INSERT OR ABORT INTO `MangaModel` (`id`,`manga_id`,`title`,`chapter`,`coverPath`,`remarks`,`source`,`published_year`,`sinopsys`,`last_update`,`author`,`language`,`language_id`,`rating`,`completion`,`bookmarked`,`chapters`,`first_chapter_id`,`last_chapter_id`,`source_total_view`,`genre`,`http_header`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, MangaModel value) {
        // A null id is bound as SQL NULL rather than a number. What the table then stores depends
        // on how the id column is declared.
        if (value.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, value.getId());
        }
        // mangaId is bound with no null check, unlike every other column here.
        statement.bindLong(2, value.getMangaId());
        if (value.getTitle() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getTitle());
        }
        if (value.getChapter() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getChapter());
        }
        if (value.getCoverPath() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getCoverPath());
        }
        if (value.getRemarks() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getRemarks());
        }
        if (value.getSource() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.getSource());
        }
        if (value.getPublishedYear() == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, value.getPublishedYear());
        }
        if (value.getSinopsys() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, value.getSinopsys());
        }
        if (value.getLastUpdate() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, value.getLastUpdate());
        }
        if (value.getAuthor() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, value.getAuthor());
        }
        if (value.getLanguage() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, value.getLanguage());
        }
        if (value.getLanguage_id() == null) {
          statement.bindNull(13);
        } else {
          statement.bindLong(13, value.getLanguage_id());
        }
        if (value.getRating() == null) {
          statement.bindNull(14);
        } else {
          statement.bindLong(14, value.getRating());
        }
        if (value.getCompletion() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, value.getCompletion());
        }
        // The nullable Boolean is stored as an integer: true becomes 1, false becomes 0, and null
        // stays SQL NULL. The read paths below reverse this.
        final Integer _tmp;
        if (value.getBookmarked() == null) {
          _tmp = null;
        } else {
          _tmp = value.getBookmarked() ? 1 : 0;
        }
        if (_tmp == null) {
          statement.bindNull(16);
        } else {
          statement.bindLong(16, _tmp);
        }
        if (value.getChapters() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, value.getChapters());
        }
        if (value.getFirst_chapter_id() == null) {
          statement.bindNull(18);
        } else {
          statement.bindLong(18, value.getFirst_chapter_id());
        }
        if (value.getLast_chapter_id() == null) {
          statement.bindNull(19);
        } else {
          statement.bindLong(19, value.getLast_chapter_id());
        }
        if (value.getSource_total_view() == null) {
          statement.bindNull(20);
        } else {
          statement.bindLong(20, value.getSource_total_view());
        }
        if (value.getGenre() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, value.getGenre());
        }
        // Placeholder 22 is the last one, matching the 22 columns in the INSERT list. A new column
        // needs both a list entry and a bind call here.
        if (value.getHttp_header() == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, value.getHttp_header());
        }
      }
    };
    this.__deletionAdapterOfMangaModel = new EntityDeletionOrUpdateAdapter<MangaModel>(__db) {
      @Override
      public String createQuery() {
        // The match uses id only. A model with a null id binds NULL, and NULL = NULL is never true
        // in SQL, so nothing is deleted and no error is raised.
        return "DELETE FROM `MangaModel` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, MangaModel value) {
        // Only placeholder 1 exists in the DELETE, so only the id is bound.
        if (value.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, value.getId());
        }
      }
    };
    this.__updateAdapterOfMangaModel = new EntityDeletionOrUpdateAdapter<MangaModel>(__db) {
      @Override
      public String createQuery() {
        // The SET part writes every column, id included, and a 23rd placeholder feeds the WHERE
        // clause. Passing an object read from the table therefore replaces the whole row, not just
        // the changed fields.
        return "UPDATE OR ABORT `MangaModel` SET `id` = ?,`manga_id` = ?,`title` = ?,`chapter` = ?,`coverPath` = ?,`remarks` = ?,`source` = ?,`published_year` = ?,`sinopsys` = ?,`last_update` = ?,`author` = ?,`language` = ?,`language_id` = ?,`rating` = ?,`completion` = ?,`bookmarked` = ?,`chapters` = ?,`first_chapter_id` = ?,`last_chapter_id` = ?,`source_total_view` = ?,`genre` = ?,`http_header` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, MangaModel value) {
        if (value.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, value.getId());
        }
        // As in the insert binder, the manga id is bound without a null check.
        statement.bindLong(2, value.getMangaId());
        if (value.getTitle() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, value.getTitle());
        }
        if (value.getChapter() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, value.getChapter());
        }
        if (value.getCoverPath() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, value.getCoverPath());
        }
        if (value.getRemarks() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, value.getRemarks());
        }
        if (value.getSource() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.getSource());
        }
        if (value.getPublishedYear() == null) {
          statement.bindNull(8);
        } else {
          statement.bindLong(8, value.getPublishedYear());
        }
        if (value.getSinopsys() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, value.getSinopsys());
        }
        if (value.getLastUpdate() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, value.getLastUpdate());
        }
        if (value.getAuthor() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, value.getAuthor());
        }
        if (value.getLanguage() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, value.getLanguage());
        }
        if (value.getLanguage_id() == null) {
          statement.bindNull(13);
        } else {
          statement.bindLong(13, value.getLanguage_id());
        }
        if (value.getRating() == null) {
          statement.bindNull(14);
        } else {
          statement.bindLong(14, value.getRating());
        }
        if (value.getCompletion() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, value.getCompletion());
        }
        // Same true/1, false/0, null/NULL encoding as the insert binder, so both write paths store
        // the flag the same way.
        final Integer _tmp;
        if (value.getBookmarked() == null) {
          _tmp = null;
        } else {
          _tmp = value.getBookmarked() ? 1 : 0;
        }
        if (_tmp == null) {
          statement.bindNull(16);
        } else {
          statement.bindLong(16, _tmp);
        }
        if (value.getChapters() == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, value.getChapters());
        }
        if (value.getFirst_chapter_id() == null) {
          statement.bindNull(18);
        } else {
          statement.bindLong(18, value.getFirst_chapter_id());
        }
        if (value.getLast_chapter_id() == null) {
          statement.bindNull(19);
        } else {
          statement.bindLong(19, value.getLast_chapter_id());
        }
        if (value.getSource_total_view() == null) {
          statement.bindNull(20);
        } else {
          statement.bindLong(20, value.getSource_total_view());
        }
        if (value.getGenre() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, value.getGenre());
        }
        if (value.getHttp_header() == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, value.getHttp_header());
        }
        // Placeholder 23 gets the same id as placeholder 1, so the row keeps its id. A null id
        // binds NULL in the WHERE clause, which matches no row, so the update does nothing.
        if (value.getId() == null) {
          statement.bindNull(23);
        } else {
          statement.bindLong(23, value.getId());
        }
      }
    };
    // Statement for updateHeader that changes only the http_header column and leaves all other
    // columns of the matched rows as they were.
    this.__preparedStmtOfUpdateHeader = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Rows are matched by manga_id, which is unique, not by the id key. The first placeholder
        // takes the header and the second the manga id, which is the reverse of the method's
        // parameter order.
        final String _query = "update MangaModel set http_header = ? where manga_id = ?";
        return _query;
      }
    };
  }

  /**
   * Inserts one row inside a transaction of its own, or joins the caller's transaction if one is
   * already open.
   */
  @Override
  public void insert(final MangaModel manga) {
    // Throws if the caller is inside a suspending (coroutine) transaction, because this blocking
    // call would run outside it.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If this throws, for example on an OR ABORT conflict, setTransactionSuccessful is skipped
      // and endTransaction rolls the insert back.
      __insertionAdapterOfMangaModel.insert(manga);
      __db.setTransactionSuccessful();
    } finally {
      // endTransaction runs in finally, so the transaction is always closed. Without this, a
      // failed write would leave the database locked.
      __db.endTransaction();
    }
  }

  /**
   * Deletes the row whose id matches the model's id. If no row matches, nothing changes and no
   * exception is thrown.
   */
  @Override
  public void delete(final MangaModel manga) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows affected, but this method ignores it, so callers cannot
      // tell whether a row was removed.
      __deletionAdapterOfMangaModel.handle(manga);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Replaces the stored row that has the same id with every field of the given model, inside its
   * own transaction.
   */
  @Override
  public void update(final MangaModel manga) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // As with delete, the affected-row count is dropped. An id that is missing from the table
      // leaves the table unchanged without reporting it.
      __updateAdapterOfMangaModel.handle(manga);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Sets http_header on the rows whose manga_id equals mangaId, without loading or rewriting the
   * rest of the row. A null http_header stores SQL NULL.
   */
  @Override
  public void updateHeader(final String mangaId, final String http_header) {
    __db.assertNotSuspendingTransaction();
    // acquire hands out the shared compiled statement. It must be given back with release, which
    // the finally block below does.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateHeader.acquire();
    int _argIndex = 1;
    if (http_header == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, http_header);
    }
    _argIndex = 2;
    // A null mangaId binds NULL, and manga_id = NULL is never true, so no row is updated.
    if (mangaId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, mangaId);
    }
    // The arguments are bound before the transaction starts. Only the execution and commit sit
    // inside the try.
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of changed rows. That count is ignored, so a manga
      // id with no row is a silent no-op.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // release comes after endTransaction in the same finally block, so the statement is returned
      // even when the update throws. The next updateHeader call can then reuse it.
      __preparedStmtOfUpdateHeader.release(_stmt);
    }
  }

  /**
   * Reads every row of the table into a new list. An empty table gives an empty list, never null.
   */
  @Override
  public List<MangaModel> getAll() {
    // The query has no ORDER BY, so the order of the returned list is whatever SQLite yields and
    // should not be relied on.
    final String _sql = "select * from MangaModel";
    // Takes a query object from Room's pool, sized for zero bound arguments. It is returned to the
    // pool by release in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query on the shared database and passes no cancellation signal, so the call cannot
    // be cancelled once started.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are found by name once, before the loop, so the row-reading code does not
      // depend on the column order of SELECT *. A missing column makes getColumnIndexOrThrow throw
      // before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMangaId = CursorUtil.getColumnIndexOrThrow(_cursor, "manga_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfChapter = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter");
      final int _cursorIndexOfCoverPath = CursorUtil.getColumnIndexOrThrow(_cursor, "coverPath");
      final int _cursorIndexOfRemarks = CursorUtil.getColumnIndexOrThrow(_cursor, "remarks");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfPublishedYear = CursorUtil.getColumnIndexOrThrow(_cursor, "published_year");
      final int _cursorIndexOfSinopsys = CursorUtil.getColumnIndexOrThrow(_cursor, "sinopsys");
      final int _cursorIndexOfLastUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_update");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      final int _cursorIndexOfLanguageId = CursorUtil.getColumnIndexOrThrow(_cursor, "language_id");
      final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
      final int _cursorIndexOfCompletion = CursorUtil.getColumnIndexOrThrow(_cursor, "completion");
      final int _cursorIndexOfBookmarked = CursorUtil.getColumnIndexOrThrow(_cursor, "bookmarked");
      final int _cursorIndexOfChapters = CursorUtil.getColumnIndexOrThrow(_cursor, "chapters");
      final int _cursorIndexOfFirstChapterId = CursorUtil.getColumnIndexOrThrow(_cursor, "first_chapter_id");
      final int _cursorIndexOfLastChapterId = CursorUtil.getColumnIndexOrThrow(_cursor, "last_chapter_id");
      final int _cursorIndexOfSourceTotalView = CursorUtil.getColumnIndexOrThrow(_cursor, "source_total_view");
      final int _cursorIndexOfGenre = CursorUtil.getColumnIndexOrThrow(_cursor, "genre");
      final int _cursorIndexOfHttpHeader = CursorUtil.getColumnIndexOrThrow(_cursor, "http_header");
      // The list's initial capacity is set to the cursor's row count, so adding rows does not grow
      // the list while it fills.
      final List<MangaModel> _result = new ArrayList<MangaModel>(_cursor.getCount());
      // Each pass reads the current row into a new MangaModel. An empty result never enters the
      // loop.
      while(_cursor.moveToNext()) {
        final MangaModel _item;
        final Integer _tmpId;
        // id is read as a nullable Integer, so a NULL id comes back as null rather than 0.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final int _tmpMangaId;
        // manga_id goes straight into a primitive int with no isNull check, unlike the other
        // columns.
        _tmpMangaId = _cursor.getInt(_cursorIndexOfMangaId);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        final String _tmpChapter;
        if (_cursor.isNull(_cursorIndexOfChapter)) {
          _tmpChapter = null;
        } else {
          _tmpChapter = _cursor.getString(_cursorIndexOfChapter);
        }
        final String _tmpCoverPath;
        if (_cursor.isNull(_cursorIndexOfCoverPath)) {
          _tmpCoverPath = null;
        } else {
          _tmpCoverPath = _cursor.getString(_cursorIndexOfCoverPath);
        }
        final String _tmpRemarks;
        if (_cursor.isNull(_cursorIndexOfRemarks)) {
          _tmpRemarks = null;
        } else {
          _tmpRemarks = _cursor.getString(_cursorIndexOfRemarks);
        }
        final String _tmpSource;
        if (_cursor.isNull(_cursorIndexOfSource)) {
          _tmpSource = null;
        } else {
          _tmpSource = _cursor.getString(_cursorIndexOfSource);
        }
        // Integer columns are read with getInt, so they come back as 32-bit values even though
        // they were bound with bindLong.
        final Integer _tmpPublished_year;
        if (_cursor.isNull(_cursorIndexOfPublishedYear)) {
          _tmpPublished_year = null;
        } else {
          _tmpPublished_year = _cursor.getInt(_cursorIndexOfPublishedYear);
        }
        final String _tmpSinopsys;
        if (_cursor.isNull(_cursorIndexOfSinopsys)) {
          _tmpSinopsys = null;
        } else {
          _tmpSinopsys = _cursor.getString(_cursorIndexOfSinopsys);
        }
        final String _tmpLast_update;
        if (_cursor.isNull(_cursorIndexOfLastUpdate)) {
          _tmpLast_update = null;
        } else {
          _tmpLast_update = _cursor.getString(_cursorIndexOfLastUpdate);
        }
        final String _tmpAuthor;
        if (_cursor.isNull(_cursorIndexOfAuthor)) {
          _tmpAuthor = null;
        } else {
          _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
        }
        final String _tmpLanguage;
        if (_cursor.isNull(_cursorIndexOfLanguage)) {
          _tmpLanguage = null;
        } else {
          _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        }
        final Integer _tmpLanguage_id;
        if (_cursor.isNull(_cursorIndexOfLanguageId)) {
          _tmpLanguage_id = null;
        } else {
          _tmpLanguage_id = _cursor.getInt(_cursorIndexOfLanguageId);
        }
        final Integer _tmpRating;
        if (_cursor.isNull(_cursorIndexOfRating)) {
          _tmpRating = null;
        } else {
          _tmpRating = _cursor.getInt(_cursorIndexOfRating);
        }
        final String _tmpCompletion;
        if (_cursor.isNull(_cursorIndexOfCompletion)) {
          _tmpCompletion = null;
        } else {
          _tmpCompletion = _cursor.getString(_cursorIndexOfCompletion);
        }
        final Boolean _tmpBookmarked;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfBookmarked)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfBookmarked);
        }
        if (_tmp == null) {
          _tmpBookmarked = null;
        } else {
          // Any non-zero stored value reads as true. For example, 1 gives true, 0 gives false, and
          // a stored 2 also gives true.
          _tmpBookmarked = _tmp != 0;
        }
        final String _tmpChapters;
        if (_cursor.isNull(_cursorIndexOfChapters)) {
          _tmpChapters = null;
        } else {
          _tmpChapters = _cursor.getString(_cursorIndexOfChapters);
        }
        final Integer _tmpFirst_chapter_id;
        if (_cursor.isNull(_cursorIndexOfFirstChapterId)) {
          _tmpFirst_chapter_id = null;
        } else {
          _tmpFirst_chapter_id = _cursor.getInt(_cursorIndexOfFirstChapterId);
        }
        final Integer _tmpLast_chapter_id;
        if (_cursor.isNull(_cursorIndexOfLastChapterId)) {
          _tmpLast_chapter_id = null;
        } else {
          _tmpLast_chapter_id = _cursor.getInt(_cursorIndexOfLastChapterId);
        }
        final Integer _tmpSource_total_view;
        if (_cursor.isNull(_cursorIndexOfSourceTotalView)) {
          _tmpSource_total_view = null;
        } else {
          _tmpSource_total_view = _cursor.getInt(_cursorIndexOfSourceTotalView);
        }
        final String _tmpGenre;
        if (_cursor.isNull(_cursorIndexOfGenre)) {
          _tmpGenre = null;
        } else {
          _tmpGenre = _cursor.getString(_cursorIndexOfGenre);
        }
        final String _tmpHttp_header;
        if (_cursor.isNull(_cursorIndexOfHttpHeader)) {
          _tmpHttp_header = null;
        } else {
          _tmpHttp_header = _cursor.getString(_cursorIndexOfHttpHeader);
        }
        // The arguments follow the MangaModel constructor's parameter order. Reordering or adding
        // a column means updating this call in all three read methods.
        _item = new MangaModel(_tmpId,_tmpMangaId,_tmpTitle,_tmpChapter,_tmpCoverPath,_tmpRemarks,_tmpSource,_tmpPublished_year,_tmpSinopsys,_tmpLast_update,_tmpAuthor,_tmpLanguage,_tmpLanguage_id,_tmpRating,_tmpCompletion,_tmpBookmarked,_tmpChapters,_tmpFirst_chapter_id,_tmpLast_chapter_id,_tmpSource_total_view,_tmpGenre,_tmpHttp_header);
        _result.add(_item);
      }
      // Rows are added in cursor order, and the list is returned even when it is empty.
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query run in finally, so both happen even if
      // reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up a row by the manga_id column, using the given string as the bound value.
   */
  @Override
  public MangaModel findById(final String mangaId) {
    // manga_id is unique, so at most one row matches. No match returns null.
    final String _sql = "select * from MangaModel where manga_id = ?";
    // The pooled query is sized for one argument, which matches the single placeholder in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null mangaId binds NULL, which can never satisfy manga_id = ?, so the result is null.
    if (mangaId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, mangaId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMangaId = CursorUtil.getColumnIndexOrThrow(_cursor, "manga_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfChapter = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter");
      final int _cursorIndexOfCoverPath = CursorUtil.getColumnIndexOrThrow(_cursor, "coverPath");
      final int _cursorIndexOfRemarks = CursorUtil.getColumnIndexOrThrow(_cursor, "remarks");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfPublishedYear = CursorUtil.getColumnIndexOrThrow(_cursor, "published_year");
      final int _cursorIndexOfSinopsys = CursorUtil.getColumnIndexOrThrow(_cursor, "sinopsys");
      final int _cursorIndexOfLastUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_update");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      final int _cursorIndexOfLanguageId = CursorUtil.getColumnIndexOrThrow(_cursor, "language_id");
      final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
      final int _cursorIndexOfCompletion = CursorUtil.getColumnIndexOrThrow(_cursor, "completion");
      final int _cursorIndexOfBookmarked = CursorUtil.getColumnIndexOrThrow(_cursor, "bookmarked");
      final int _cursorIndexOfChapters = CursorUtil.getColumnIndexOrThrow(_cursor, "chapters");
      final int _cursorIndexOfFirstChapterId = CursorUtil.getColumnIndexOrThrow(_cursor, "first_chapter_id");
      final int _cursorIndexOfLastChapterId = CursorUtil.getColumnIndexOrThrow(_cursor, "last_chapter_id");
      final int _cursorIndexOfSourceTotalView = CursorUtil.getColumnIndexOrThrow(_cursor, "source_total_view");
      final int _cursorIndexOfGenre = CursorUtil.getColumnIndexOrThrow(_cursor, "genre");
      final int _cursorIndexOfHttpHeader = CursorUtil.getColumnIndexOrThrow(_cursor, "http_header");
      final MangaModel _result;
      // moveToFirst is false when no row matched. Only the first row is ever read; any further
      // rows are ignored.
      if(_cursor.moveToFirst()) {
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final int _tmpMangaId;
        _tmpMangaId = _cursor.getInt(_cursorIndexOfMangaId);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        final String _tmpChapter;
        if (_cursor.isNull(_cursorIndexOfChapter)) {
          _tmpChapter = null;
        } else {
          _tmpChapter = _cursor.getString(_cursorIndexOfChapter);
        }
        final String _tmpCoverPath;
        if (_cursor.isNull(_cursorIndexOfCoverPath)) {
          _tmpCoverPath = null;
        } else {
          _tmpCoverPath = _cursor.getString(_cursorIndexOfCoverPath);
        }
        final String _tmpRemarks;
        if (_cursor.isNull(_cursorIndexOfRemarks)) {
          _tmpRemarks = null;
        } else {
          _tmpRemarks = _cursor.getString(_cursorIndexOfRemarks);
        }
        final String _tmpSource;
        if (_cursor.isNull(_cursorIndexOfSource)) {
          _tmpSource = null;
        } else {
          _tmpSource = _cursor.getString(_cursorIndexOfSource);
        }
        final Integer _tmpPublished_year;
        if (_cursor.isNull(_cursorIndexOfPublishedYear)) {
          _tmpPublished_year = null;
        } else {
          _tmpPublished_year = _cursor.getInt(_cursorIndexOfPublishedYear);
        }
        final String _tmpSinopsys;
        if (_cursor.isNull(_cursorIndexOfSinopsys)) {
          _tmpSinopsys = null;
        } else {
          _tmpSinopsys = _cursor.getString(_cursorIndexOfSinopsys);
        }
        final String _tmpLast_update;
        if (_cursor.isNull(_cursorIndexOfLastUpdate)) {
          _tmpLast_update = null;
        } else {
          _tmpLast_update = _cursor.getString(_cursorIndexOfLastUpdate);
        }
        final String _tmpAuthor;
        if (_cursor.isNull(_cursorIndexOfAuthor)) {
          _tmpAuthor = null;
        } else {
          _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
        }
        final String _tmpLanguage;
        if (_cursor.isNull(_cursorIndexOfLanguage)) {
          _tmpLanguage = null;
        } else {
          _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        }
        final Integer _tmpLanguage_id;
        if (_cursor.isNull(_cursorIndexOfLanguageId)) {
          _tmpLanguage_id = null;
        } else {
          _tmpLanguage_id = _cursor.getInt(_cursorIndexOfLanguageId);
        }
        final Integer _tmpRating;
        if (_cursor.isNull(_cursorIndexOfRating)) {
          _tmpRating = null;
        } else {
          _tmpRating = _cursor.getInt(_cursorIndexOfRating);
        }
        final String _tmpCompletion;
        if (_cursor.isNull(_cursorIndexOfCompletion)) {
          _tmpCompletion = null;
        } else {
          _tmpCompletion = _cursor.getString(_cursorIndexOfCompletion);
        }
        final Boolean _tmpBookmarked;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfBookmarked)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfBookmarked);
        }
        if (_tmp == null) {
          _tmpBookmarked = null;
        } else {
          _tmpBookmarked = _tmp != 0;
        }
        final String _tmpChapters;
        if (_cursor.isNull(_cursorIndexOfChapters)) {
          _tmpChapters = null;
        } else {
          _tmpChapters = _cursor.getString(_cursorIndexOfChapters);
        }
        final Integer _tmpFirst_chapter_id;
        if (_cursor.isNull(_cursorIndexOfFirstChapterId)) {
          _tmpFirst_chapter_id = null;
        } else {
          _tmpFirst_chapter_id = _cursor.getInt(_cursorIndexOfFirstChapterId);
        }
        final Integer _tmpLast_chapter_id;
        if (_cursor.isNull(_cursorIndexOfLastChapterId)) {
          _tmpLast_chapter_id = null;
        } else {
          _tmpLast_chapter_id = _cursor.getInt(_cursorIndexOfLastChapterId);
        }
        final Integer _tmpSource_total_view;
        if (_cursor.isNull(_cursorIndexOfSourceTotalView)) {
          _tmpSource_total_view = null;
        } else {
          _tmpSource_total_view = _cursor.getInt(_cursorIndexOfSourceTotalView);
        }
        final String _tmpGenre;
        if (_cursor.isNull(_cursorIndexOfGenre)) {
          _tmpGenre = null;
        } else {
          _tmpGenre = _cursor.getString(_cursorIndexOfGenre);
        }
        final String _tmpHttp_header;
        if (_cursor.isNull(_cursorIndexOfHttpHeader)) {
          _tmpHttp_header = null;
        } else {
          _tmpHttp_header = _cursor.getString(_cursorIndexOfHttpHeader);
        }
        // The result is built with the same column-to-constructor mapping as getAll, so a change
        // to the model must be made in both places.
        _result = new MangaModel(_tmpId,_tmpMangaId,_tmpTitle,_tmpChapter,_tmpCoverPath,_tmpRemarks,_tmpSource,_tmpPublished_year,_tmpSinopsys,_tmpLast_update,_tmpAuthor,_tmpLanguage,_tmpLanguage_id,_tmpRating,_tmpCompletion,_tmpBookmarked,_tmpChapters,_tmpFirst_chapter_id,_tmpLast_chapter_id,_tmpSource_total_view,_tmpGenre,_tmpHttp_header);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Finds a row by title, comparing the stored title converted to uppercase with the argument as
   * given. The argument itself is not converted.
   */
  @Override
  public MangaModel findByTitle(final String title) {
    // upper applies only to the stored title. For example, a stored "Naruto" compares as "NARUTO",
    // so the argument "NARUTO" matches but "Naruto" does not. Callers must pass the title already
    // in uppercase to get a match.
    final String _sql = "select * from MangaModel where upper(title) = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null title binds NULL, and upper(title) = NULL is never true, so the lookup returns null.
    if (title == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, title);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfMangaId = CursorUtil.getColumnIndexOrThrow(_cursor, "manga_id");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfChapter = CursorUtil.getColumnIndexOrThrow(_cursor, "chapter");
      final int _cursorIndexOfCoverPath = CursorUtil.getColumnIndexOrThrow(_cursor, "coverPath");
      final int _cursorIndexOfRemarks = CursorUtil.getColumnIndexOrThrow(_cursor, "remarks");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfPublishedYear = CursorUtil.getColumnIndexOrThrow(_cursor, "published_year");
      final int _cursorIndexOfSinopsys = CursorUtil.getColumnIndexOrThrow(_cursor, "sinopsys");
      final int _cursorIndexOfLastUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_update");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      final int _cursorIndexOfLanguageId = CursorUtil.getColumnIndexOrThrow(_cursor, "language_id");
      final int _cursorIndexOfRating = CursorUtil.getColumnIndexOrThrow(_cursor, "rating");
      final int _cursorIndexOfCompletion = CursorUtil.getColumnIndexOrThrow(_cursor, "completion");
      final int _cursorIndexOfBookmarked = CursorUtil.getColumnIndexOrThrow(_cursor, "bookmarked");
      final int _cursorIndexOfChapters = CursorUtil.getColumnIndexOrThrow(_cursor, "chapters");
      final int _cursorIndexOfFirstChapterId = CursorUtil.getColumnIndexOrThrow(_cursor, "first_chapter_id");
      final int _cursorIndexOfLastChapterId = CursorUtil.getColumnIndexOrThrow(_cursor, "last_chapter_id");
      final int _cursorIndexOfSourceTotalView = CursorUtil.getColumnIndexOrThrow(_cursor, "source_total_view");
      final int _cursorIndexOfGenre = CursorUtil.getColumnIndexOrThrow(_cursor, "genre");
      final int _cursorIndexOfHttpHeader = CursorUtil.getColumnIndexOrThrow(_cursor, "http_header");
      final MangaModel _result;
      // When several stored titles match, only the first row the cursor yields is returned. With
      // no ORDER BY, which row that is stays unspecified. With no match, the result is null.
      if(_cursor.moveToFirst()) {
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final int _tmpMangaId;
        _tmpMangaId = _cursor.getInt(_cursorIndexOfMangaId);
        final String _tmpTitle;
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        final String _tmpChapter;
        if (_cursor.isNull(_cursorIndexOfChapter)) {
          _tmpChapter = null;
        } else {
          _tmpChapter = _cursor.getString(_cursorIndexOfChapter);
        }
        final String _tmpCoverPath;
        if (_cursor.isNull(_cursorIndexOfCoverPath)) {
          _tmpCoverPath = null;
        } else {
          _tmpCoverPath = _cursor.getString(_cursorIndexOfCoverPath);
        }
        final String _tmpRemarks;
        if (_cursor.isNull(_cursorIndexOfRemarks)) {
          _tmpRemarks = null;
        } else {
          _tmpRemarks = _cursor.getString(_cursorIndexOfRemarks);
        }
        final String _tmpSource;
        if (_cursor.isNull(_cursorIndexOfSource)) {
          _tmpSource = null;
        } else {
          _tmpSource = _cursor.getString(_cursorIndexOfSource);
        }
        final Integer _tmpPublished_year;
        if (_cursor.isNull(_cursorIndexOfPublishedYear)) {
          _tmpPublished_year = null;
        } else {
          _tmpPublished_year = _cursor.getInt(_cursorIndexOfPublishedYear);
        }
        final String _tmpSinopsys;
        if (_cursor.isNull(_cursorIndexOfSinopsys)) {
          _tmpSinopsys = null;
        } else {
          _tmpSinopsys = _cursor.getString(_cursorIndexOfSinopsys);
        }
        final String _tmpLast_update;
        if (_cursor.isNull(_cursorIndexOfLastUpdate)) {
          _tmpLast_update = null;
        } else {
          _tmpLast_update = _cursor.getString(_cursorIndexOfLastUpdate);
        }
        final String _tmpAuthor;
        if (_cursor.isNull(_cursorIndexOfAuthor)) {
          _tmpAuthor = null;
        } else {
          _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
        }
        final String _tmpLanguage;
        if (_cursor.isNull(_cursorIndexOfLanguage)) {
          _tmpLanguage = null;
        } else {
          _tmpLanguage = _cursor.getString(_cursorIndexOfLanguage);
        }
        final Integer _tmpLanguage_id;
        if (_cursor.isNull(_cursorIndexOfLanguageId)) {
          _tmpLanguage_id = null;
        } else {
          _tmpLanguage_id = _cursor.getInt(_cursorIndexOfLanguageId);
        }
        final Integer _tmpRating;
        if (_cursor.isNull(_cursorIndexOfRating)) {
          _tmpRating = null;
        } else {
          _tmpRating = _cursor.getInt(_cursorIndexOfRating);
        }
        final String _tmpCompletion;
        if (_cursor.isNull(_cursorIndexOfCompletion)) {
          _tmpCompletion = null;
        } else {
          _tmpCompletion = _cursor.getString(_cursorIndexOfCompletion);
        }
        // The bookmark flag is decoded as in the other reads: NULL stays null, 0 is false, and any
        // other number is true.
        final Boolean _tmpBookmarked;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfBookmarked)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfBookmarked);
        }
        if (_tmp == null) {
          _tmpBookmarked = null;
        } else {
          _tmpBookmarked = _tmp != 0;
        }
        final String _tmpChapters;
        if (_cursor.isNull(_cursorIndexOfChapters)) {
          _tmpChapters = null;
        } else {
          _tmpChapters = _cursor.getString(_cursorIndexOfChapters);
        }
        final Integer _tmpFirst_chapter_id;
        if (_cursor.isNull(_cursorIndexOfFirstChapterId)) {
          _tmpFirst_chapter_id = null;
        } else {
          _tmpFirst_chapter_id = _cursor.getInt(_cursorIndexOfFirstChapterId);
        }
        final Integer _tmpLast_chapter_id;
        if (_cursor.isNull(_cursorIndexOfLastChapterId)) {
          _tmpLast_chapter_id = null;
        } else {
          _tmpLast_chapter_id = _cursor.getInt(_cursorIndexOfLastChapterId);
        }
        final Integer _tmpSource_total_view;
        if (_cursor.isNull(_cursorIndexOfSourceTotalView)) {
          _tmpSource_total_view = null;
        } else {
          _tmpSource_total_view = _cursor.getInt(_cursorIndexOfSourceTotalView);
        }
        final String _tmpGenre;
        if (_cursor.isNull(_cursorIndexOfGenre)) {
          _tmpGenre = null;
        } else {
          _tmpGenre = _cursor.getString(_cursorIndexOfGenre);
        }
        final String _tmpHttp_header;
        if (_cursor.isNull(_cursorIndexOfHttpHeader)) {
          _tmpHttp_header = null;
        } else {
          _tmpHttp_header = _cursor.getString(_cursorIndexOfHttpHeader);
        }
        _result = new MangaModel(_tmpId,_tmpMangaId,_tmpTitle,_tmpChapter,_tmpCoverPath,_tmpRemarks,_tmpSource,_tmpPublished_year,_tmpSinopsys,_tmpLast_update,_tmpAuthor,_tmpLanguage,_tmpLanguage_id,_tmpRating,_tmpCompletion,_tmpBookmarked,_tmpChapters,_tmpFirst_chapter_id,_tmpLast_chapter_id,_tmpSource_total_view,_tmpGenre,_tmpHttp_header);
      } else {
        _result = null;
      }
      // The result is either the first matching row as a MangaModel or null; the cursor and the
      // query are released in finally either way.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an empty list because this implementation uses no type converter classes. The only
   * non-primitive mapping, Boolean to integer, is handled inline in the binders and readers.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
