/*
 * Reply wrapping one Chapter in data, which may be null, alongside BaseResponse's success and
 * Status.
 */
package com.bramelix.app.mobile.v3.bean.response

import com.bramelix.app.mobile.v3.bean.Chapter

class ResponseChapterDetail(
    success: Boolean, status: Status,
    var data: Chapter?
) : BaseResponse(success, status)
