/*
 * Declares chapter reads and writes on ChapterModel. Lookups return null when nothing matches,
 * getAll lists one manga's chapters, and deleteByMangaId removes them in a single call.
 */
package com.bramelix.app.mobile.v3.dao

import com.bramelix.app.mobile.v3.model.ChapterModel

/**
 * Model chapter dao.
 */
interface ChapterDao {

    fun getAll(mangaId: Long): List<ChapterModel>

    fun findById(chapterId: String): ChapterModel?

    fun getNextChapter(chapterId: String): ChapterModel?

    fun findByTitle(title: String): ChapterModel?

    fun insertAll(chapters: List<ChapterModel>)

    fun insert(chapter: ChapterModel)

    fun update(chapter: ChapterModel)

    fun delete(chapter: ChapterModel)

    fun deleteByMangaId(mangaId: Long)
}
