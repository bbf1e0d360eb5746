package com.bramelix.app.mobile.v3.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Only chapterId is unique; a manga holds many chapters.
 */
@Entity(tableName = "chapter_tbl",indices = [
    Index(value = ["chapterId"], unique = true),
    Index(value = ["mangaId"]),
    Index(value = ["chapterNumber"])
])
class ChapterModel(
        @PrimaryKey(autoGenerate = true) val id: Long? = null,
        val chapterId: Long?,
        val mangaId: Long?,
        @ColumnInfo(name = "chapterNumber") val chapterNumber: Int?,
        val title: String?,
    )
