package com.bramelix.app.mobile.v3.bean.response

/**
 * order_id is non-null, so every instance holds an order id string.
 */
class ResponseInquiryOrder(
    success: Boolean,
    status: Status,
    var order_id: String
) : BaseResponse(success, status)
