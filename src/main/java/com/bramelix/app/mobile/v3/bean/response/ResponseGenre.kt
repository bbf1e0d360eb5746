package com.bramelix.app.mobile.v3.bean.response

import com.bramelix.app.mobile.v3.bean.Category

/**
 * data is declared non-null, unlike ResponseFavourite, but Gson leaves it null if a reply lacks it.
 */
class ResponseGenre(
    success: Boolean,
    status: Status,
    totalRecord: Int, page: Int,
    size: Int, lastPage: Int,
    var data: List<Category>
) : PagingResponse(success, status, totalRecord, page, size, lastPage)
