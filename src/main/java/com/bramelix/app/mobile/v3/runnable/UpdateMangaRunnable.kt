/*
 * Stores the given HTTP header list as JSON on the manga row that already exists for manga_id,
 * then passes that row to the optional CustomRunnable.
 */
package com.bramelix.app.mobile.v3.runnable

import com.google.gson.Gson
import com.bramelix.app.mobile.v3.activity.BaseActivity
import com.bramelix.app.mobile.v3.activity.ui.BaseFragment
import com.bramelix.app.mobile.v3.bean.KeyValue
import com.bramelix.app.mobile.v3.bean.Manga
import com.bramelix.app.mobile.v3.bean.RunnableResult
import com.bramelix.app.mobile.v3.dao.BramelixDatabase

class UpdateMangaRunnable(
    stage:String,
    var manga:Manga,
    var http_header:List<KeyValue>,
    var database: BramelixDatabase,
    fragment: BaseFragment?,
    activity: BaseActivity?,
    var runnable: CustomRunnable? = null
): DatabaseRunnable(stage) {

    override fun run() {
        val mangaId = manga.manga_id
        val dao = database.mangaDao()

        val mangaModel = dao.findById(mangaId.toString())

        // No row is created when the manga is missing, and the callback then receives a null
        // model.
        if(mangaModel !=null){
            // The header list replaces any earlier value completely. It is not merged with it.
            mangaModel.http_header = Gson().toJson(http_header)
            dao.update(mangaModel)
        }

        if(this.runnable!= null){
            val runnable = this.runnable!!
            val data = RunnableResult(
                this.stage,
                mangaModel
            )
            runnable.execute(data)
        }
    }
}
