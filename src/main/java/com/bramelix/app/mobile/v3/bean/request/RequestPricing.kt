/*
 * BaseRequest carrying nothing but one integer pricing id.
 */
package com.bramelix.app.mobile.v3.bean.request

class RequestPricing (var pricing_id:Int): BaseRequest()
{
}
