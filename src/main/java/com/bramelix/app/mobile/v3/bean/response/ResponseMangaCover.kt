package com.bramelix.app.mobile.v3.bean.response

import com.bramelix.app.mobile.v3.bean.Data

/**
 * data is non-null, so callers read it without a null check.
 */
class ResponseMangaCover(
    success: Boolean, status: Status,
    var data: Data
) : BaseResponse(success, status)
