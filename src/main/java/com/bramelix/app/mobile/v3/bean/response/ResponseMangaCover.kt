package com.bramelix.app.mobile.v3.bean.response

import com.bramelix.app.mobile.v3.bean.Data

/**
 * data is declared non-null, but Gson leaves it null when a reply carries none.
 */
class ResponseMangaCover(
    success: Boolean, status: Status,
    var data: Data
) : BaseResponse(success, status)
