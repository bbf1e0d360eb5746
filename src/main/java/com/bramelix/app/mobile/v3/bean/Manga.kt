/*
 * Mutable manga record carrying title, metadata, chapter range, genres and an optional cover. It
 * can be built directly or from a MangaModel; that path copies matching fields, converts numeric
 * and JSON ones, and leaves the chapter list and cover empty.
 */
package com.bramelix.app.mobile.v3.bean

import com.google.gson.Gson
import com.bramelix.app.mobile.v3.bean.response.Entry
import com.bramelix.app.mobile.v3.model.MangaModel
import java.math.BigDecimal

/**
 * Only manga_id and title are non-null, so callers must handle every other field being missing.
 */
class Manga(var manga_id : Int, var title: String, var chapter: String?, var coverPath: String?,
            var remarks: String?, var source: String?, var published_year: Int?, var sinopsys: String?,
            var last_update: String?, var author: String?, var language: String?, var language_id: Int?, var rating: BigDecimal?,
            var completion: String?, var bookmarked: Boolean?, var chapters: List<Chapter>?,
            var first_chapter_id: Long?, var last_chapter_id: Long?, var source_total_view: BigDecimal?, var genre: List<Entry>?,
            var attachment_picture: MangaCover?){

    /**
     * Builds a pipe-separated summary of four fields, and a null prints as the word null, e.g. id:
     * 5|title: X|coverPath: null|chapter: 12.
     */
    override fun toString(): String {
        return "id: "+manga_id+"|title: "+title+"|coverPath: "+coverPath+"|chapter: "+chapter
    }

    /**
     * Rating and total view pass through toLong() and then BigDecimal.valueOf, so they come out as
     * whole numbers, while a null stays null through the safe calls. Chapters and
     * attachment_picture are always null here and must be set afterwards.
     */
    constructor(mangaModel: MangaModel): this(
        manga_id = mangaModel.mangaId,
        title = mangaModel.title,
        chapter = mangaModel.chapter,
        coverPath = mangaModel.coverPath,
        remarks = mangaModel.remarks,
        source = mangaModel.source,
        published_year = mangaModel.publishedYear,
        sinopsys = mangaModel.sinopsys,
        last_update = mangaModel.lastUpdate,
        author = mangaModel.author,
        language = mangaModel.language,
        language_id = mangaModel.language_id,
        rating = mangaModel.rating?.toLong()?.let { BigDecimal.valueOf(it) },
        completion = mangaModel.completion,
        bookmarked = mangaModel.bookmarked,
        chapters = null,
        first_chapter_id = mangaModel.first_chapter_id?.toLong(),
        last_chapter_id = mangaModel.last_chapter_id?.toLong(),
        source_total_view = mangaModel.source_total_view?.toLong()?.let { BigDecimal.valueOf(it) },
        genre = Gson().fromJson(mangaModel.genre, MutableList::class.java) as List<Entry>?,
        attachment_picture = null
    )
}
