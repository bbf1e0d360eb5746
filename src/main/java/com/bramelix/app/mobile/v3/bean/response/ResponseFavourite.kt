/*
 * Paged reply: totalRecord, page, size and lastPage pass unchanged to PagingResponse, while data
 * holds a nullable list of Favourite entries.
 */
package com.bramelix.app.mobile.v3.bean.response

import com.bramelix.app.mobile.v3.bean.Favourite

class ResponseFavourite(
    success: Boolean,
    status: Status,
    totalRecord: Int, page: Int,
    size: Int, lastPage: Int,
    var data: List<Favourite>?
) : PagingResponse(success, status, totalRecord, page, size, lastPage)
