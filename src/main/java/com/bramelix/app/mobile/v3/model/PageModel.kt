package com.bramelix.app.mobile.v3.model

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The chapterId index is not unique, so a chapter can hold many pages.
 */
@Entity(tableName = "page_tb", indices = [
    Index(value = ["chapterId"]),
])
class PageModel (
    @PrimaryKey(autoGenerate = true) val id: Int?,
    val pageId: Int?,
    val chapterId: Int?,
    val source: String?,
    val remarks: String?,
    val picture: String?,
    val page_number: Int?
)
