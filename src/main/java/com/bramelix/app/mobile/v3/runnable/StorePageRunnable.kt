/*
 * Inserts page rows that are not yet stored, then notifies the optional CustomRunnable with a bare
 * RunnableResult.
 */
package com.bramelix.app.mobile.v3.runnable

import com.bramelix.app.mobile.v3.bean.Page
import com.bramelix.app.mobile.v3.bean.RunnableResult
import com.bramelix.app.mobile.v3.dao.BramelixDatabase
import com.bramelix.app.mobile.v3.model.PageModel

class StorePageRunnable(
    stage:String,
    var database:BramelixDatabase,
    var pages:List<Page>,
    var runnable: CustomRunnable? = null

) : DatabaseRunnable(stage){

    override fun run() {
        val dao = database.pageDao()
        for(page in pages){
            // A page without a page_number or chapter_id is skipped, because together they form
            // the lookup key.
            if(page != null && page.page_number != null && page.chapter_id != null){
                val pageNumber = page.page_number!!
                val chapterId = page.chapter_id!!

                // Duplicates are found by page number within a chapter, not by page id. For
                // example, page 3 of chapter 10 is inserted once, however many times it arrives.
                val pageModel = dao.findByPageNumber(pageNumber, chapterId)
                if(pageModel == null){
                    dao.insert(
                        PageModel(
                            id = null,
                            pageId = page.id,
                            chapterId = chapterId,
                            source = page.source,
                            remarks = page.remarks,
                            picture = page.picture,
                            page_number = pageNumber
                        )
                    )
                }
            }
        }

        // The callback runs even if every page was skipped or already stored.
        if(this.runnable!= null){
            val runnable = runnable!!
            val data = RunnableResult(
                this.stage
            )
            runnable.execute(data)
        }
    }
}
