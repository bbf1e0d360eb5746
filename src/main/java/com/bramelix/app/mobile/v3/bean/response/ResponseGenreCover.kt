/*
 * Reply carrying a Data object, declared non-null, plus success and Status from BaseResponse.
 */
package com.bramelix.app.mobile.v3.bean.response

import com.bramelix.app.mobile.v3.bean.Data

class ResponseGenreCover(
    success: Boolean,
    status: Status,
    var data: Data
) : BaseResponse(success, status)
