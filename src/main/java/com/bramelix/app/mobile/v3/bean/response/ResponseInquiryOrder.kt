package com.bramelix.app.mobile.v3.bean.response

/**
 * order_id is declared non-null, but Gson leaves it null when a reply carries none.
 */
class ResponseInquiryOrder(
    success: Boolean,
    status: Status,
    var order_id: String
) : BaseResponse(success, status)
