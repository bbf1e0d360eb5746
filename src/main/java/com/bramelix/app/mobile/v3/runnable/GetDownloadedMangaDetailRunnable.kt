/*
 * Loads one downloaded manga and its chapters and reports both to the handler in a RoomResult
 * tagged with stage.
 */
package com.bramelix.app.mobile.v3.runnable

import com.bramelix.app.mobile.v3.bean.RoomResult
import com.bramelix.app.mobile.v3.dao.BramelixDatabase
import com.bramelix.app.mobile.v3.runnable.handler.BaseDatabaseHandler

class GetDownloadedMangaDetailRunnable : DatabaseRunnable {

    var database: BramelixDatabase;
    var mangaId : Int;
    var handler: BaseDatabaseHandler;

    constructor(stage: String, database: BramelixDatabase, mangaId : Int, handler: BaseDatabaseHandler) : super(stage) {
        this.database = database;
        this.mangaId  = mangaId;
        this.handler = handler;
    }


    override fun run() {
        // The same id goes as a String to the manga DAO and as a Long to the chapter DAO; a null
        // manga is still reported.
        val manga = database.mangaDao().findById(mangaId.toString())
        val chapters = database.chapterDao().getAll(mangaId.toLong())
        val result = RoomResult(stage);
        result.manga = manga
        result.chapters = chapters
        handler.execute(stage, result);
    }
}
