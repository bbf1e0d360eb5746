package com.bramelix.app.mobile.v3.bean.response

/**
 * session is non-null, so every instance carries a session string.
 */
class ResponseLogin(
    success: Boolean, status: Status,
    var session: String
) : BaseResponse(success, status)
