/*
 * BaseRequest with required account fields, in which only guestCode may be null.
 */
package com.bramelix.app.mobile.v3.bean.request

class RequestUser (var username:String,
                   var password:String,
                   var retypePassword: String,
                   var email: String,
                   var guestCode: String?): BaseRequest()
{
}
