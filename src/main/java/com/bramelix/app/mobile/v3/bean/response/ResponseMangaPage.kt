/*
 * Reply carrying one Data object, declared non-null, plus the inherited success and Status.
 */
package com.bramelix.app.mobile.v3.bean.response

import com.bramelix.app.mobile.v3.bean.Data

class ResponseMangaPage(
    success: Boolean,
    status: Status,
    var data: Data
) : BaseResponse(success, status)
