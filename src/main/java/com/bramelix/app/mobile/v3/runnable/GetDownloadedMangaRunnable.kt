/*
 * Reads every downloaded manga row and passes the list to the handler in a RoomResult tagged with
 * stage.
 */
package com.bramelix.app.mobile.v3.runnable

import com.bramelix.app.mobile.v3.bean.RoomResult
import com.bramelix.app.mobile.v3.dao.BramelixDatabase
import com.bramelix.app.mobile.v3.runnable.handler.GetDownloadMangaHandler

class GetDownloadedMangaRunnable : DatabaseRunnable {

    var database: BramelixDatabase;
    var handler: GetDownloadMangaHandler;

    constructor(stage: String, database: BramelixDatabase, handler: GetDownloadMangaHandler) : super(stage) {
        this.database = database;
        this.handler = handler;
    }


    override fun run() {
        val all = database.mangaDao().getAll()
        val result = RoomResult(stage);
        result.mangas = all
        // The handler is required, so a result is sent even when the list is empty.
        handler.execute(stage, result);
    }
}
