/*
 * Reply wrapping a nullable list of PaymentMethod entries alongside the inherited success flag and
 * Status.
 */
package com.bramelix.app.mobile.v3.bean.response

import com.bramelix.app.mobile.v3.bean.PaymentMethod

class ResponsePaymentMethodList(
    success: Boolean,
    status: Status,
    var data: List<PaymentMethod>?
) : BaseResponse(success, status)
