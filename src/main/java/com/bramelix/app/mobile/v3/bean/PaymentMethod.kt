/*
 * Payment method that groups an optional list of PaymentChannel options.
 */
package com.bramelix.app.mobile.v3.bean

class PaymentMethod(
        var code: String,
        var name: String, var desc: String?,
        var channels: List<PaymentChannel>?
)
