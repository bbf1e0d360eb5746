package com.bramelix.app.mobile.v3.runnable

import com.bramelix.app.mobile.v3.activity.ui.BaseFragment
import com.bramelix.app.mobile.v3.bean.RunnableResult
import com.bramelix.app.mobile.v3.dao.BramelixDatabase

class GetDownloadedChapterRunnable : DatabaseRunnable {

    var database: BramelixDatabase;
    var mangaId: Int = 0;
    var runnable: CustomRunnable? = null;

    constructor(s: String, _d: BramelixDatabase, _mangaId: Int, _f: BaseFragment) : super(s) {
        database = _d;
        mangaId = _mangaId;
    }

    /**
     * Only this constructor sets a callback; with the fragment one, run still queries chapters but
     * delivers nothing.
     */
    constructor(s: String, _d: BramelixDatabase, _mangaId: Int, callback: CustomRunnable?) : super(s) {
        database = _d;
        mangaId = _mangaId;
        runnable = callback;
    }

    override fun run() {
        val chapters = database.chapterDao().getAll(mangaId.toLong());
        // Chapters are wrapped in a RunnableResult tagged with stage before the callback sees
        // them.
        if(runnable != null) {
            val result = RunnableResult(stage);
            result.chapters = chapters
            runnable!!.execute(result);
        }

    }
}
