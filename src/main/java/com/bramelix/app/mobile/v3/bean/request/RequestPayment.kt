/*
 * BaseRequest for a priced payment; amount is a BigDecimal, which keeps decimal values exact,
 * unlike a floating-point type.
 */
package com.bramelix.app.mobile.v3.bean.request

import java.math.BigDecimal

class RequestPayment(var price_id: Int,
                     var refid: String,
                     var payment_method: String,
                     var amount: BigDecimal
                     ): BaseRequest()
{
}
