/*
 * Records a manga view, optionally narrowed to a chapter and page.
 */
package com.bramelix.app.mobile.v3.bean

class MangaPageHistory(
        var id: String?,
        var manga_id: Long,
        var chapter_id: Long?,
        var page_id: Long?,
        var history_time: String
)
