/*
 * Removes one downloaded manga from the local database: its manga row if one exists, every page of
 * each of its chapters, then the chapters themselves, before notifying the optional handler.
 */
package com.bramelix.app.mobile.v3.runnable

import com.bramelix.app.mobile.v3.bean.RoomResult
import com.bramelix.app.mobile.v3.dao.BramelixDatabase
import com.bramelix.app.mobile.v3.runnable.handler.BaseDatabaseHandler

class DeleteDownloadedMangaRunnable(
    stage: String,
    database: BramelixDatabase,
    mangaId: Int,
    var handler: BaseDatabaseHandler? = null
) :
    DatabaseRunnable(stage) {

    var database: BramelixDatabase;
    var mangaId: Int;

    init {
        this.database = database;
        this.mangaId = mangaId;
    }

    override fun run() {
        val mangaDao = database.mangaDao();
        val manga = mangaDao.findById(mangaId.toString());

        // A missing manga row is not an error; chapters and pages are still cleared.
        if (manga != null) {
            mangaDao.delete(manga);
        }
        // Its chapters and their pages go with it.
        database.chapterDao().getAll(mangaId.toLong()).forEach { chapter ->
            chapter.chapterId?.let { database.pageDao().getAll(it.toInt())?.forEach { page -> database.pageDao().delete(page) } }
        }
        // Chapters go last because the loop above reads them to find their pages.
        database.chapterDao().deleteByMangaId(mangaId.toLong())
        // The handler (e.g. the downloaded list) is told so it can refresh.
        handler?.execute(stage, RoomResult(stage))

    }
}
