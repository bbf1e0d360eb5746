/*
 * Paged reply whose four paging counts go straight to PagingResponse and whose data is a non-null
 * History list.
 */
package com.bramelix.app.mobile.v3.bean.response

import com.bramelix.app.mobile.v3.bean.History

class ResponseHistory(
    success: Boolean, status: Status,
    totalRecord: Int, page: Int,
    size: Int, lastPage: Int,
    var data: List<History>
) : PagingResponse(success, status, totalRecord, page, size, lastPage)
