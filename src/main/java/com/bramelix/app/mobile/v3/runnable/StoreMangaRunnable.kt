/*
 * Inserts a Manga into the manga table only when no row with its manga_id exists, then notifies
 * the optional CustomRunnable. A row that already exists is never changed here, so newer titles,
 * ratings or chapters are dropped. The callback always receives an empty BaseResponse, whatever
 * the outcome of the insert.
 */
package com.bramelix.app.mobile.v3.runnable

import com.google.gson.Gson
import com.bramelix.app.mobile.v3.bean.Manga
import com.bramelix.app.mobile.v3.bean.RunnableResult
import com.bramelix.app.mobile.v3.bean.response.BaseResponse
import com.bramelix.app.mobile.v3.dao.BramelixDatabase
import com.bramelix.app.mobile.v3.model.MangaModel

class StoreMangaRunnable(
    stage:String,
    var database: BramelixDatabase,
    var manga: Manga,
    var runnable: CustomRunnable? = null,
):DatabaseRunnable(stage) {

    override fun run() {
        val dao = database.mangaDao()

        // The id is looked up as a string, matching the DAO signature used for chapters too.
        val mangaModel = dao.findById(manga.manga_id.toString())
        if(mangaModel == null){
            // Numeric fields are narrowed with toInt, and a null stays null. The chapter and genre
            // lists are stored as Gson JSON text, and http_header starts empty.
            dao.insert(
                MangaModel(
                    id = null,
                    mangaId = manga.manga_id,
                    title = manga.title,
                    chapter = manga.chapter,
                    coverPath = manga.coverPath,
                    remarks = manga.remarks,
                    source = manga.source,
                    publishedYear = manga.published_year,
                    sinopsys = manga.sinopsys,
                    lastUpdate = manga.last_update,
                    author = manga.author,
                    language = manga.language,
                    language_id = manga.language_id,
                    rating = manga.rating?.toInt(),
                    completion = manga.completion,
                    bookmarked = manga.bookmarked,
                    chapters = Gson().toJson(manga.chapters),
                    first_chapter_id = manga.first_chapter_id?.toInt(),
                    last_chapter_id = manga.last_chapter_id?.toInt(),

                    source_total_view = manga.source_total_view?.toInt(),
                    genre = Gson().toJson(manga.genre, List::class.java),
                    http_header = null
                )
            )
        }

        // The callback runs whether the row was inserted or already present.
        if(this.runnable!= null){
            val runnable = this.runnable!!
            val data = RunnableResult(
                this.stage,
                BaseResponse()
            )
            runnable.execute(data)
        }
    }
}
