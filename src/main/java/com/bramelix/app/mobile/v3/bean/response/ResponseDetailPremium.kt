/*
 * Reply wrapping a single nullable Premium in data, with the inherited success flag and Status.
 */
package com.bramelix.app.mobile.v3.bean.response

import com.bramelix.app.mobile.v3.bean.Premium

class ResponseDetailPremium(
    success: Boolean,
    status: Status,
    var data: Premium?
) : BaseResponse(success, status)
