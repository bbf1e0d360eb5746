/*
 * Looks up one downloaded manga by its string id and returns it to the optional callback, along
 * with the counter and page list the caller passed in, wrapped in a RunnableResult with a fresh
 * BaseResponse.
 */
package com.bramelix.app.mobile.v3.runnable

import com.bramelix.app.mobile.v3.bean.RunnableResult
import com.bramelix.app.mobile.v3.bean.response.BaseResponse
import com.bramelix.app.mobile.v3.dao.BramelixDatabase
import com.bramelix.app.mobile.v3.model.PageModel

class GetDownloadedMangaByIdRunnable(stage: String,
                                     database: BramelixDatabase,
                                        mangaId: String,
                                        counter: Int,
                                        pages: List<PageModel>,
                                        runnable: CustomRunnable?) : DatabaseRunnable(stage) {

        var database: BramelixDatabase;
        var mangaId: String;
        var counter: Int;
        var pages: List<PageModel>;
        var runnable: CustomRunnable?;

        init {
            this.database = database;
            this.mangaId = mangaId;
            this.counter = counter;
            this.pages = pages;
            this.runnable = runnable;
        }

    override fun run() {
        val mangaDao = database.mangaDao();
        // manga may be null when no row matches; it is forwarded as is.
        val manga = mangaDao.findById(mangaId)

        if(runnable != null) {
            val result = RunnableResult(stage, BaseResponse());
            result.mangaModel = manga
            // counter and pages are not used here; they ride along so the callback gets them back
            // with the manga.
            result.counter = counter
            result.pages = pages
            runnable!!.execute(result);
        }
    }
}
