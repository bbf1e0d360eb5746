/*
 * Declares MangaModel reads and writes. updateHeader changes one manga's stored http_header by id
 * alone, without a full model.
 */
package com.bramelix.app.mobile.v3.dao

import com.bramelix.app.mobile.v3.model.MangaModel

/**
 * Model manga dao.
 */
interface MangaDao {

    fun getAll(): List<MangaModel>

    fun findById(mangaId: String): MangaModel?

    fun findByTitle(title: String): MangaModel?

    fun insert(manga: MangaModel)

    fun update(manga: MangaModel)

    fun delete(manga: MangaModel)

    fun updateHeader(mangaId: String, http_header: String)
}
