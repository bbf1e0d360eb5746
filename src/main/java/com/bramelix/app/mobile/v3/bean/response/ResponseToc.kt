package com.bramelix.app.mobile.v3.bean.response

/**
 * toc is a required String, never null on a constructed instance.
 */
class ResponseToc(
    success: Boolean,
    status: Status,
    var toc: String
) : BaseResponse(success, status)
