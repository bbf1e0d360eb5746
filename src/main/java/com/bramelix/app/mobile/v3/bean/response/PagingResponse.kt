/*
 * Adds paging counts to BaseResponse and is open for subclassing.
 */
package com.bramelix.app.mobile.v3.bean.response

open class PagingResponse(
    success: Boolean,
    status: Status,
    var totalRecord: Int,
    var page: Int,
    var size: Int,
    var lastPage: Int
) : BaseResponse(success, status)
