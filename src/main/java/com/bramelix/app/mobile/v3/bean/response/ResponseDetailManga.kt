/*
 * Reply whose data field holds a Data object or null, plus BaseResponse's success and Status.
 */
package com.bramelix.app.mobile.v3.bean.response

import com.bramelix.app.mobile.v3.bean.Data

class ResponseDetailManga(
    success: Boolean,
    status: Status,
    var data: Data?
) : BaseResponse(success, status)
