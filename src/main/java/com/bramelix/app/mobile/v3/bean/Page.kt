/*
 * Mutable record for one page of a chapter, built directly or from a PageModel.
 */
package com.bramelix.app.mobile.v3.bean

import com.bramelix.app.mobile.v3.model.PageModel

class Page(
        var id: Int?,
        var chapter_id: Int?,
        var source: String?,
        var remarks: String?,
        var picture: String?,
        var page_number: Int?,
        var headers: List<KeyValue>?,
        var attachment_picture: MangaCover?
){

    /**
     * Copies the model's ids, source, remarks, picture and page number. Headers and
     * attachment_picture always start null and must be filled in by the caller when needed.
     */
    constructor(pageModel: PageModel): this(
            id = pageModel.pageId,
            chapter_id = pageModel.chapterId,
            source = pageModel.source,
            remarks = pageModel.remarks,
            picture = pageModel.picture,
            page_number = pageModel.page_number,
            headers = null,
            attachment_picture = null
    )
}
