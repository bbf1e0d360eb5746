/*
 * Reads all downloaded chapters of one manga and, when a CustomRunnable callback was given, passes
 * them in a RunnableResult tagged with stage.
 */
package com.bramelix.app.mobile.v3.runnable

import com.bramelix.app.mobile.v3.activity.ui.BaseFragment
import com.bramelix.app.mobile.v3.bean.RunnableResult
import com.bramelix.app.mobile.v3.dao.BramelixDatabase

class GetDownloadedChapterRunnable : DatabaseRunnable {

    var database: BramelixDatabase;
    var mangaId: Int = 0;
    var runnable: CustomRunnable? = null;

    /**
     * The fragment argument is not stored, and runnable stays null with this constructor.
     */
    constructor(stage: String, database: BramelixDatabase, mangaId: Int, fragment: BaseFragment) : super(stage) {
        this.database = database;
        this.mangaId = mangaId;
    }

    constructor(stage: String, database: BramelixDatabase, mangaId: Int, callback: CustomRunnable?) : super(stage) {
        this.database = database;
        this.mangaId = mangaId;
        runnable = callback;
    }

    override fun run() {
        // mangaId is widened to Long for the chapter DAO; the query runs even when no callback is
        // set.
        val chapters = database.chapterDao().getAll(mangaId.toLong());
        if(runnable != null) {
            val result = RunnableResult(stage);
            result.chapters = chapters
            runnable!!.execute(result);
        }

    }
}
