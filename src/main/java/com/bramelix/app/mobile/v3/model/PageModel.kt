/*
 * Room entity for the page table, indexed on chapter_id so pages can be looked up by chapter.
 * page_number is stored in a column named pages.
 */
package com.bramelix.app.mobile.v3.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "page", indices = [
    Index(value = ["chapter_id"]),
])
class PageModel (
    @PrimaryKey(autoGenerate = true) val id: Int? = null,
    val pageId: Int?,
    @ColumnInfo(name = "chapter_id") val chapterId: Int?,
    val source: String?,
    val remarks: String?,
    val picture: String?,
    @ColumnInfo(name = "pages") val page_number: Int?
)
