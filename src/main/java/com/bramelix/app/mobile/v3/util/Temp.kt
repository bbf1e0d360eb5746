/*
 * Holds process-wide mutable manga state, which both adapters set before opening MangaActivity.
 */
package com.bramelix.app.mobile.v3.util

import com.bramelix.app.mobile.v3.bean.Manga

object Temp {
    var TEMP_MANGA_ID: Int? = null
    var TEMP_MANGA: Manga? = null
    var TEMP_LAST_FRAGMENT: String? = null
    var TEMP_MANGA_DOWNLOAD: Manga? = null
}
