/*
 * Reply wrapping a nullable list of Chapter objects with BaseResponse's success flag and Status.
 */
package com.bramelix.app.mobile.v3.bean.response

import com.bramelix.app.mobile.v3.bean.Chapter

class ResponseChapterList(
    success: Boolean,
    status: Status,
    var data: List<Chapter>?
) : BaseResponse(success, status)
