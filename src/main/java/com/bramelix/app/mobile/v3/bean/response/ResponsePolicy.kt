/*
 * Reply carrying the policy text as a String with BaseResponse's success and Status.
 */
package com.bramelix.app.mobile.v3.bean.response

class ResponsePolicy(
    success: Boolean,
    status: Status,
    var policy: String
) : BaseResponse(success, status)
