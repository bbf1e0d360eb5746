/*
 * Declares reads and writes on GenreModel. getAll hands back a mutable list, and the lookups
 * return null on no match.
 */
package com.bramelix.app.mobile.v3.dao

import com.bramelix.app.mobile.v3.model.GenreModel

/**
 * Model genre dao.
 */
interface GenreDao {

    fun getAll(): MutableList<GenreModel>

    fun findById(genreId: String): GenreModel?

    fun findByTitle(title: String): GenreModel?

    fun insert(genre: GenreModel)

    fun update(genre: GenreModel)

    fun delete(genre: GenreModel)
}
