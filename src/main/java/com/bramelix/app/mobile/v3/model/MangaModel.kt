package com.bramelix.app.mobile.v3.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * mangaId must be unique per row. The title index only speeds lookups, and titles may repeat.
 */
@Entity(
    tableName = "MangaModel",
    indices = [
        Index(value = ["manga_id"], unique = true),
        Index(value = ["title"]),
    ],
)
/**
 * A null id lets Room assign one on insert. As a data class, equality compares every field.
 */
data class MangaModel (
    @PrimaryKey(autoGenerate = true) val id: Int? = null,
    @ColumnInfo(name = "manga_id") val mangaId: Int,
    @ColumnInfo(name = "title") val title: String,
    val chapter: String?,
    val coverPath: String?,
    val remarks: String?,
    val source: String?,
    @ColumnInfo(name = "published_year") val publishedYear: Int?,
    val sinopsys: String?,
    @ColumnInfo(name = "last_update") val lastUpdate: String?,
    val author: String?,
    val language: String?,
    val language_id: Int?,
    val rating: Int?,
    val completion: String?,
    val bookmarked: Boolean?,
    val chapters: String?,
    val first_chapter_id: Int?,
    val last_chapter_id: Int?,
    val source_total_view: Int?,
    val genre: String?,
    var http_header: String? = null,

    )
