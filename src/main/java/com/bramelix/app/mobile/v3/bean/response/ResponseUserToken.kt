/*
 * Reply carrying a nullable user_token string besides the inherited success flag and Status.
 */
package com.bramelix.app.mobile.v3.bean.response

class ResponseUserToken(
    success: Boolean,
    status: Status,
    var user_token: String?
) : BaseResponse(success, status)
