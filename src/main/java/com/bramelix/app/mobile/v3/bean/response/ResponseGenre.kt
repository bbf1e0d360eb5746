package com.bramelix.app.mobile.v3.bean.response

import com.bramelix.app.mobile.v3.bean.Category

/**
 * data is non-null here, unlike ResponseFavourite, so no null check is needed.
 */
class ResponseGenre(
    success: Boolean,
    status: Status,
    totalRecord: Int, page: Int,
    size: Int, lastPage: Int,
    var data: List<Category>
) : PagingResponse(success, status, totalRecord, page, size, lastPage)
