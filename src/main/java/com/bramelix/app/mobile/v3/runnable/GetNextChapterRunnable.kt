/*
 * Looks up the chapter that the chapter DAO returns as following chapterId, and passes it to the
 * optional handler on whatever thread runs this runnable.
 */
package com.bramelix.app.mobile.v3.runnable

import com.bramelix.app.mobile.v3.bean.RoomResult
import com.bramelix.app.mobile.v3.dao.BramelixDatabase
import com.bramelix.app.mobile.v3.runnable.handler.BaseDatabaseHandler

class GetNextChapterRunnable(
    stage:String,
    var database:BramelixDatabase,
    var chapterId:Int,
    var handler: BaseDatabaseHandler? = null
):DatabaseRunnable(stage) {

    override fun run() {
        val result = RoomResult(this.stage)
        val nextChapter = database.chapterDao().getNextChapter(chapterId.toString())

        result.chapter = nextChapter

        if(nextChapter != null){
            // When no next chapter exists, result.chapter is null and nextChapterId keeps its
            // RoomResult default.
            result.nextChapterId = nextChapter.chapterId
        }

        handler?.execute(stage,result)
    }
}
