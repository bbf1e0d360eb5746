package com.bramelix.app.mobile.v3.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Each unique index covers a single column, so chapterId, mangaId and chapterNumber must each be
 * distinct across all rows.
 */
@Entity(tableName = "chapter_tbl",indices = [
    Index(value = ["chapterId"], unique = true),
    Index(value = ["mangaId"], unique = true),
    Index(value = ["chapterNumber"], unique = true)
])
class ChapterModel(
        @PrimaryKey(autoGenerate = true) val id: Long?,
        val chapterId: Long?,
        val mangaId: Long?,
        @ColumnInfo(name = "chapterNumber") val chapterNumber: Int?,
        val title: String?,
    )
