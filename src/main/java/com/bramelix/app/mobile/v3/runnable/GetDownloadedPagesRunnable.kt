/*
 * Loads the pages of one downloaded chapter, that chapter's row and the id of the chapter after
 * it, and hands them to the optional handler as one RoomResult.
 */
package com.bramelix.app.mobile.v3.runnable

import com.bramelix.app.mobile.v3.bean.RoomResult
import com.bramelix.app.mobile.v3.dao.BramelixDatabase
import com.bramelix.app.mobile.v3.runnable.handler.BaseDatabaseHandler

class GetDownloadedPagesRunnable : DatabaseRunnable {

    var database: BramelixDatabase;
    var chapterId: Int = 0;
    var handler: BaseDatabaseHandler? = null;

    constructor(stage: String, database: BramelixDatabase, chapterId: Int, handler: BaseDatabaseHandler?) : super(stage) {
        this.database = database;
        this.chapterId = chapterId;
        this.handler = handler;
    }


    override fun run() {
        val pageDao = database.pageDao();
        val chapterDao = database.chapterDao();

        val pages = pageDao.getAll(chapterId)
        // The chapter DAO lookups take the id as a String, while the page DAO takes the Int.
        val nextChapter = chapterDao.getNextChapter(chapterId.toString())
        val result = RoomResult(stage);
        result.pages = pages
        result.chapter = chapterDao.findById(chapterId.toString())
        // With no next chapter, nextChapterId keeps whatever value RoomResult starts with.
        if(nextChapter != null) {
            result.nextChapterId = nextChapter.chapterId
        }

        if(handler != null) {
            handler!!.execute(stage, result);
        }

    }
}
