/*
 * Reply wrapping a nullable Data object with the inherited success flag and Status.
 */
package com.bramelix.app.mobile.v3.bean.response

import com.bramelix.app.mobile.v3.bean.Data

class ResponseDetailCategory(
    success: Boolean,
    status: Status,
    var data: Data?
) : BaseResponse(success, status)
