package com.bramelix.app.mobile.v3.bean.response

/**
 * token is non-null, so even a failed response needs some string.
 */
class ResponseForgotPassword(
    success: Boolean, status: Status,
    var token: String
) : BaseResponse(success, status)
