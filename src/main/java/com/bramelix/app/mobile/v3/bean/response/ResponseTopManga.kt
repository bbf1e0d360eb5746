/*
 * Paged reply: the four paging counts pass unchanged to PagingResponse, and data holds a non-null
 * list of Manga entries.
 */
package com.bramelix.app.mobile.v3.bean.response

import com.bramelix.app.mobile.v3.bean.Manga

class ResponseTopManga(
    success: Boolean,
    status: Status,
    totalRecord: Int, page: Int,
    size: Int, lastPage: Int,
    var data: List<Manga>
) : PagingResponse(success, status, totalRecord, page, size, lastPage)
