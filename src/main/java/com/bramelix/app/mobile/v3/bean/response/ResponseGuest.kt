/*
 * Reply carrying a guestCode string along with the inherited success flag and Status.
 */
package com.bramelix.app.mobile.v3.bean.response

class ResponseGuest(
    success: Boolean,
    status: Status,
    var guestCode: String
) : BaseResponse(success, status)
