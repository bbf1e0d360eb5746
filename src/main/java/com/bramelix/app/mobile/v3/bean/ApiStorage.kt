/*
 * Holds a mutable bundle of a view, manga, chapter, page and category ids, pages, file content,
 * headers and counters for callers to fill as needed; every property defaults to null.
 */
package com.bramelix.app.mobile.v3.bean

import android.view.View
import com.bramelix.app.mobile.v3.model.PageModel

@Suppress("unused")
class ApiStorage(
    var view: View? = null,
    var mangaId: Int? = null,
    var chapterId: Int? = null,
    var pageId: Int? = null,
    var categoryId: Int? = null,
    var pages: List<PageModel>? = null,
    var fileContent: String? = null,
    var header: List<KeyValue>? = null,
    var counter: Int? =null,
    var retry: Int? = null
) {

    /**
     * Sets only the view, so the other nine properties stay null.
     */
    constructor(view: View?) : this(
        view, null, null, null, null,
        null, null, null, null, null
    )

    /**
     * Positional nulls follow the primary constructor's order, so pageId through retry stay unset.
     */
    constructor(view: View?, mangaId: Int?, chapterId: Int?) : this(
        view, mangaId, chapterId, null, null,
        null, null, null, null, null
    )
}
