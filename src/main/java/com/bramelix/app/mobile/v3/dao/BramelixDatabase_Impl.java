/*
 * Creates and checks the SQLite schema for four entity tables and hands out their DAOs.
 * createOpenHelper wraps a RoomOpenHelper delegate at schema version 5. The delegate's hooks
 * create the tables from CREATE_SQL, drop those named in TABLES, pass lifecycle events to
 * registered callbacks, and on open compare each live table with the expected TableInfo. The same
 * TABLES list also feeds the invalidation tracker and clearAllTables, so it must name every table
 * that CREATE_SQL creates. Each DAO is made lazily, once per database instance, and uses this
 * database for its transactions.
 */
package com.bramelix.app.mobile.v3.dao;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.ralsatia.mobile.dao.PageDao;
import com.ralsatia.mobile.dao.PageDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public final class BramelixDatabase_Impl extends BramelixDatabase {
  /**
   * Passed twice, as the current and the legacy identity hash. RoomOpenHelper compares it with the
   * hash stored in an existing database to tell whether that database was built for this schema.
   */
  private static final String IDENTITY_HASH = "b7a3c2e5d1f04a9c8e6b2d7f3a1c5e90";

  /**
   * dropAllTables drops every name here, clearAllTables empties it and the invalidation tracker
   * watches it. A table added to CREATE_SQL but left out of this list would escape all three.
   */
  private static final String[] TABLES = {"MangaModel", "chapter_tbl", "genre_tbl", "page"};

  // http_header is STRING, the type MIGRATION_4_5 gives it, so new and migrated tables are alike.
  private static final String[] CREATE_SQL = {
    "CREATE TABLE IF NOT EXISTS `MangaModel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `manga_id` INTEGER NOT NULL, `title` TEXT NOT NULL, `chapter` TEXT, `coverPath` TEXT, `remarks` TEXT, `source` TEXT, `published_year` INTEGER, `sinopsys` TEXT, `last_update` TEXT, `author` TEXT, `language` TEXT, `language_id` INTEGER, `rating` INTEGER, `completion` TEXT, `bookmarked` INTEGER, `chapters` TEXT, `first_chapter_id` INTEGER, `last_chapter_id` INTEGER, `source_total_view` INTEGER, `genre` TEXT, `http_header` STRING)",
    "CREATE UNIQUE INDEX IF NOT EXISTS `index_MangaModel_manga_id` ON `MangaModel` (`manga_id`)",
    "CREATE INDEX IF NOT EXISTS `index_MangaModel_title` ON `MangaModel` (`title`)",
    "CREATE TABLE IF NOT EXISTS `chapter_tbl` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `chapterId` INTEGER, `mangaId` INTEGER, `chapterNumber` INTEGER, `title` TEXT)",
    "CREATE UNIQUE INDEX IF NOT EXISTS `index_chapter_tbl_chapterId` ON `chapter_tbl` (`chapterId`)",
    "CREATE INDEX IF NOT EXISTS `index_chapter_tbl_mangaId` ON `chapter_tbl` (`mangaId`)",
    "CREATE INDEX IF NOT EXISTS `index_chapter_tbl_chapterNumber` ON `chapter_tbl` (`chapterNumber`)",
    "CREATE TABLE IF NOT EXISTS `genre_tbl` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `genreId` TEXT, `title` TEXT, `updatedDate` TEXT)",
    "CREATE UNIQUE INDEX IF NOT EXISTS `index_genre_tbl_genreId_title` ON `genre_tbl` (`genreId`, `title`)",
    "CREATE TABLE IF NOT EXISTS `page` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `pageId` INTEGER, `chapter_id` INTEGER, `source` TEXT, `remarks` TEXT, `picture` TEXT, `pages` INTEGER)",
    "CREATE INDEX IF NOT EXISTS `index_page_chapter_id` ON `page` (`chapter_id`)"
  };

  /**
   * Each DAO field is volatile so that the double-checked creation in its getter shows a fully
   * built object to other threads.
   */
  private volatile MangaDao _mangaDao;

  private volatile ChapterDao _chapterDao;

  private volatile GenreDao _genreDao;

  private volatile PageDao _pageDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 5 is the schema version this helper opens. A database stored at another version is upgraded,
    // or, when a destructive migration is taken, rebuilt through dropAllTables followed by
    // createAllTables.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The statements run in array order, so each index is created after its table. IF NOT
        // EXISTS turns a rerun over existing objects into a no-op.
        for (String _sql : CREATE_SQL) {
          _db.execSQL(_sql);
        }
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        for (String _table : TABLES) {
          // IF EXISTS lets the drop pass over any listed table that is not present.
          _db.execSQL("DROP TABLE IF EXISTS `" + _table + "`");
        }
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            // Callbacks hear of the destructive migration only after every table has been dropped.
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // Runs for a brand-new database after createAllTables has built the tables, and only
        // passes the event on to the callbacks.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is stored and change tracking is set up before the callbacks run, so a
        // callback that queries through this database already has an open connection with tracking
        // in place.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The expected columns mirror CREATE_SQL entry by entry: name, declared type, NOT NULL
        // flag and primary-key position (1 for id, 0 otherwise). For example, manga_id and title
        // are the only required columns here, as in the table definition. Changing a column in one
        // place but not the other makes this check fail when the database opens.
        final HashMap<String, TableInfo.Column> _columnsMangaModel = new HashMap<String, TableInfo.Column>(22);
        _columnsMangaModel.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMangaModel.put("manga_id", new TableInfo.Column("manga_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMangaModel.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMangaModel.put("chapter", new TableInfo.Column("chapter", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMangaModel.put("coverPath", new TableInfo.Column("coverPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMangaModel.put("remarks", new TableInfo.Column("remarks", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMangaModel.put("source", new TableInfo.Column("source", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMangaModel.put("published_year", new TableInfo.Column("published_year", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMangaModel.put("sinopsys", new TableInfo.Column("sinopsys", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMangaModel.put("last_update", new TableInfo.Column("last_update", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMangaModel.put("author", new TableInfo.Column("author", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMangaModel.put("language", new TableInfo.Column("language", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMangaModel.put("language_id", new TableInfo.Column("language_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMangaModel.put("rating", new TableInfo.Column("rating", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMangaModel.put("completion", new TableInfo.Column("completion", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMangaModel.put("bookmarked", new TableInfo.Column("bookmarked", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMangaModel.put("chapters", new TableInfo.Column("chapters", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMangaModel.put("first_chapter_id", new TableInfo.Column("first_chapter_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMangaModel.put("last_chapter_id", new TableInfo.Column("last_chapter_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMangaModel.put("source_total_view", new TableInfo.Column("source_total_view", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMangaModel.put("genre", new TableInfo.Column("genre", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMangaModel.put("http_header", new TableInfo.Column("http_header", "STRING", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMangaModel = new HashSet<TableInfo.ForeignKey>(0);
        // Indices are compared too, so their names, uniqueness and column lists must equal the
        // ones CREATE_SQL creates.
        final HashSet<TableInfo.Index> _indicesMangaModel = new HashSet<TableInfo.Index>(2);
        _indicesMangaModel.add(new TableInfo.Index("index_MangaModel_manga_id", true, Arrays.asList("manga_id")));
        _indicesMangaModel.add(new TableInfo.Index("index_MangaModel_title", false, Arrays.asList("title")));
        final TableInfo _infoMangaModel = new TableInfo("MangaModel", _columnsMangaModel, _foreignKeysMangaModel, _indicesMangaModel);
        final TableInfo _existingMangaModel = TableInfo.read(_db, "MangaModel");
        // TableInfo.read inspects the live table. The first table that differs stops validation,
        // and the result carries both descriptions, which makes opening the database fail.
        if (! _infoMangaModel.equals(_existingMangaModel)) {
          return new RoomOpenHelper.ValidationResult(false, "MangaModel(com.bramelix.app.mobile.v3.model.MangaModel).\n"
                  + " Expected:\n" + _infoMangaModel + "\n"
                  + " Found:\n" + _existingMangaModel);
        }
        // Every chapter_tbl column is nullable, and only chapterId carries a unique index.
        final HashMap<String, TableInfo.Column> _columnsChapterTbl = new HashMap<String, TableInfo.Column>(5);
        _columnsChapterTbl.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChapterTbl.put("chapterId", new TableInfo.Column("chapterId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChapterTbl.put("mangaId", new TableInfo.Column("mangaId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChapterTbl.put("chapterNumber", new TableInfo.Column("chapterNumber", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsChapterTbl.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysChapterTbl = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesChapterTbl = new HashSet<TableInfo.Index>(3);
        _indicesChapterTbl.add(new TableInfo.Index("index_chapter_tbl_chapterId", true, Arrays.asList("chapterId")));
        _indicesChapterTbl.add(new TableInfo.Index("index_chapter_tbl_mangaId", false, Arrays.asList("mangaId")));
        _indicesChapterTbl.add(new TableInfo.Index("index_chapter_tbl_chapterNumber", false, Arrays.asList("chapterNumber")));
        final TableInfo _infoChapterTbl = new TableInfo("chapter_tbl", _columnsChapterTbl, _foreignKeysChapterTbl, _indicesChapterTbl);
        final TableInfo _existingChapterTbl = TableInfo.read(_db, "chapter_tbl");
        if (! _infoChapterTbl.equals(_existingChapterTbl)) {
          return new RoomOpenHelper.ValidationResult(false, "chapter_tbl(com.bramelix.app.mobile.v3.model.ChapterModel).\n"
                  + " Expected:\n" + _infoChapterTbl + "\n"
                  + " Found:\n" + _existingChapterTbl);
        }
        // genre_tbl is unique on the genreId and title pair together, not on either column alone.
        final HashMap<String, TableInfo.Column> _columnsGenreTbl = new HashMap<String, TableInfo.Column>(4);
        _columnsGenreTbl.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGenreTbl.put("genreId", new TableInfo.Column("genreId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGenreTbl.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGenreTbl.put("updatedDate", new TableInfo.Column("updatedDate", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGenreTbl = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGenreTbl = new HashSet<TableInfo.Index>(1);
        _indicesGenreTbl.add(new TableInfo.Index("index_genre_tbl_genreId_title", true, Arrays.asList("genreId", "title")));
        final TableInfo _infoGenreTbl = new TableInfo("genre_tbl", _columnsGenreTbl, _foreignKeysGenreTbl, _indicesGenreTbl);
        final TableInfo _existingGenreTbl = TableInfo.read(_db, "genre_tbl");
        if (! _infoGenreTbl.equals(_existingGenreTbl)) {
          return new RoomOpenHelper.ValidationResult(false, "genre_tbl(com.bramelix.app.mobile.v3.model.GenreModel).\n"
                  + " Expected:\n" + _infoGenreTbl + "\n"
                  + " Found:\n" + _existingGenreTbl);
        }
        // page has a single index, on chapter_id, and that index is not unique.
        final HashMap<String, TableInfo.Column> _columnsPage = new HashMap<String, TableInfo.Column>(7);
        _columnsPage.put("id", new TableInfo.Column("id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPage.put("pageId", new TableInfo.Column("pageId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPage.put("chapter_id", new TableInfo.Column("chapter_id", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPage.put("source", new TableInfo.Column("source", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPage.put("remarks", new TableInfo.Column("remarks", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPage.put("picture", new TableInfo.Column("picture", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPage.put("pages", new TableInfo.Column("pages", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPage = new HashSet<TableInfo.Index>(1);
        _indicesPage.add(new TableInfo.Index("index_page_chapter_id", false, Arrays.asList("chapter_id")));
        final TableInfo _infoPage = new TableInfo("page", _columnsPage, _foreignKeysPage, _indicesPage);
        final TableInfo _existingPage = TableInfo.read(_db, "page");
        if (! _infoPage.equals(_existingPage)) {
          return new RoomOpenHelper.ValidationResult(false, "page(com.bramelix.app.mobile.v3.model.PageModel).\n"
                  + " Expected:\n" + _infoPage + "\n"
                  + " Found:\n" + _existingPage);
        }
        // Reached only when all four tables match their expected form.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory builds the helper from the configuration's file name and the callback above.
    // Creation, migration and validation therefore all run through the delegate when the database
    // is first opened.
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The tracker watches exactly the names in TABLES, so observers of those tables are told of
    // writes made through this database.
    return new InvalidationTracker(this, TABLES);
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread, since it rewrites every table and then vacuums the file.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      for (String _table : TABLES) {
        // DELETE removes the rows but keeps the tables and indexes. For AUTOINCREMENT columns,
        // SQLite also keeps its sequence counters, so ids issued afterwards continue above the old
        // highest value.
        _db.execSQL("DELETE FROM `" + _table + "`");
      }
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM run after the transaction has closed. The checkpoint writes the
      // write-ahead log back into the main file. VACUUM, which SQLite refuses inside a
      // transaction, runs only when no outer transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public MangaDao mangaDao() {
    // The check outside the lock skips locking once the DAO exists. The second check inside the
    // lock stops two threads from each creating one.
    if (_mangaDao == null) {
      synchronized (this) {
        if (_mangaDao == null) {
          _mangaDao = new MangaDao_Impl(this);
        }
      }
    }
    return _mangaDao;
  }

  @Override
  public ChapterDao chapterDao() {
    // Same lazy, lock-guarded creation as mangaDao, and likewise for the two getters below.
    if (_chapterDao == null) {
      synchronized (this) {
        if (_chapterDao == null) {
          _chapterDao = new ChapterDao_Impl(this);
        }
      }
    }
    return _chapterDao;
  }

  @Override
  public GenreDao genreDao() {
    if (_genreDao == null) {
      synchronized (this) {
        if (_genreDao == null) {
          _genreDao = new GenreDao_Impl(this);
        }
      }
    }
    return _genreDao;
  }

  @Override
  public PageDao pageDao() {
    if (_pageDao == null) {
      synchronized (this) {
        if (_pageDao == null) {
          _pageDao = new PageDao_Impl(this);
        }
      }
    }
    return _pageDao;
  }
}
