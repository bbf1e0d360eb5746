/*
 * Reply wrapping a nullable list of Premium items plus success and Status from BaseResponse.
 */
package com.bramelix.app.mobile.v3.bean.response

import com.bramelix.app.mobile.v3.bean.Premium

class ResponsePremium(
    success: Boolean,
    status: Status,
    var data: List<Premium>?
) : BaseResponse(success, status)
