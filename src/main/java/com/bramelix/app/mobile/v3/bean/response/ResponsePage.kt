/*
 * Reply whose data holds a non-null list of Page entries, while last_page_number, next_chapter,
 * previous_chapter and the http_header list of KeyValue entries may each be null.
 */
package com.bramelix.app.mobile.v3.bean.response

import com.bramelix.app.mobile.v3.bean.KeyValue
import com.bramelix.app.mobile.v3.bean.Page

class ResponsePage(
    success: Boolean, status: Status,
    var last_page_number: Int?,
    var next_chapter: Int?,
    var previous_chapter: Int?,
    var data: List<Page>, var http_header: List<KeyValue>?
) : BaseResponse(success, status)
