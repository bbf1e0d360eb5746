/*
 * BaseRequest subclass carrying one order id as a string.
 */
package com.bramelix.app.mobile.v3.bean.request

class RequestCancelPayment (var order_id:String): BaseRequest()
{
}
