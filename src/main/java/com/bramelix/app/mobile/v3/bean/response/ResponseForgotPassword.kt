package com.bramelix.app.mobile.v3.bean.response

/**
 * token is declared non-null, but Gson leaves it null when a reply carries none.
 */
class ResponseForgotPassword(
    success: Boolean, status: Status,
    var token: String
) : BaseResponse(success, status)
