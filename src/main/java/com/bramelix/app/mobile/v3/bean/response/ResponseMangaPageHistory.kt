/*
 * Reply carrying a nullable list of MangaPageHistory entries with the inherited success flag and
 * Status.
 */
package com.bramelix.app.mobile.v3.bean.response

import com.bramelix.app.mobile.v3.bean.MangaPageHistory

class ResponseMangaPageHistory(
    success: Boolean, status: Status,
    var data: List<MangaPageHistory>?
) : BaseResponse(success, status)
