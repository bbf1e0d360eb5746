package com.bramelix.app.mobile.v3.bean.response

import com.bramelix.app.mobile.v3.bean.Data

/**
 * data is non-null, so the result always carries a Data object.
 */
class ResponseProfilePicture(
    success: Boolean, status: Status,
    var data: Data
) : BaseResponse(success, status)
