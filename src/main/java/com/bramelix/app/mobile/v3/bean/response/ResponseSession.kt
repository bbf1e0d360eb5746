/*
 * Reply pairing a nullable currentUser and a nullable subscription with the success flag and
 * Status from BaseResponse.
 */
package com.bramelix.app.mobile.v3.bean.response

import com.bramelix.app.mobile.v3.bean.Subscription
import com.bramelix.app.mobile.v3.bean.User

class ResponseSession(
    success: Boolean,
    status: Status,

    var currentUser: User?,
    var subscription: Subscription?
) : BaseResponse(success, status)
