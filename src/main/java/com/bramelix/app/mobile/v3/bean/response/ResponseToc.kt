package com.bramelix.app.mobile.v3.bean.response

/**
 * toc is declared non-null, but Gson leaves it null when a reply carries none.
 */
class ResponseToc(
    success: Boolean,
    status: Status,
    var toc: String
) : BaseResponse(success, status)
