/*
 * Holds Room schema migrations. The one here upgrades version 4 to 5 by adding an http_header
 * column to MangaModel, which is NULL in existing rows.
 */
package com.bramelix.app.mobile.v3.util

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object DatabaseMigration {
    var MIGRATION_4_5 = object : Migration(4, 5) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("Alter table MangaModel add column http_header STRING")
        }
    }

}
