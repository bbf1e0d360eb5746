package com.bramelix.app.mobile.v3.dao

import androidx.room.RoomDatabase

import com.ralsatia.mobile.dao.PageDao

/**
 * Bramelix database.
 */
abstract class BramelixDatabase : RoomDatabase() {
    /**
     * One DAO accessor per entity type, implemented by BramelixDatabase_Impl.
     */
    abstract fun mangaDao() : MangaDao
    abstract fun chapterDao() : ChapterDao
    abstract fun genreDao() : GenreDao
    abstract fun pageDao() : PageDao
}
