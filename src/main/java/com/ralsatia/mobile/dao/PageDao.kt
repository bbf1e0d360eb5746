/*
 * Room queries and writes for PageModel rows in the page table, looked up by chapter, page number
 * or id.
 */
package com.ralsatia.mobile.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

import com.bramelix.app.mobile.v3.model.PageModel

@Dao
interface PageDao
{

    // Returns one chapter's pages sorted by ascending page number.
    @Query("SELECT * FROM page where chapter_id=:chapterId ORDER BY pages ASC")
    fun getAll(chapterId:Int): List<PageModel>?

    @Query("SELECT * FROM page WHERE pages = :pageNumber and chapter_id = :chapterId LIMIT 1")
    fun findByPageNumber(pageNumber: Int, chapterId:Int): PageModel?

    @Query("SELECT * FROM page WHERE id = :id LIMIT 1")
    fun findById(id: String): PageModel?

    @Insert
    fun insert(page: PageModel)

    // Room matches the row to delete or update by the entity's primary key.
    @Delete
    fun delete(page: PageModel)

    @Update
    fun update(page: PageModel)

}
