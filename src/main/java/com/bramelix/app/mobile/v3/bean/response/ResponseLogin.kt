package com.bramelix.app.mobile.v3.bean.response

/**
 * session is declared non-null, but Gson leaves it null when a reply carries none.
 */
class ResponseLogin(
    success: Boolean, status: Status,
    var session: String
) : BaseResponse(success, status)
