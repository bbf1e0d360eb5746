/*
 * Room entity for genre_tbl where uniqueness applies to the genreId and title pair, so one genreId
 * may appear with several titles. updatedDate is the only mutable field.
 */
package com.bramelix.app.mobile.v3.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "genre_tbl", indices = [
    Index(value = ["genreId", "title"], unique = true),
])
class GenreModel (
    @PrimaryKey(autoGenerate = true) val id: Long?,
    @ColumnInfo(name = "genreId") val genreId: String?,
    @ColumnInfo(name = "title") val title: String?,
    @ColumnInfo(name = "updatedDate") var updatedDate: String?
)
