/*
 * Bundles five nullable string fields into a BaseRequest; every field, email included, may be
 * null.
 */
package com.bramelix.app.mobile.v3.bean.request

class RequestForgotPassword (var email: String?,
                             var otp: String?,
                             var newPassword:String?,
                             var retypePassword:String?,
                             var token: String?): BaseRequest()
{
}
