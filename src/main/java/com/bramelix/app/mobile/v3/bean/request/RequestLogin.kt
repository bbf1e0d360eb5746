/*
 * BaseRequest with a required username and password, plus a nullable token and client version.
 */
package com.bramelix.app.mobile.v3.bean.request

class RequestLogin (var username:String,
                    var password:String,
                    var fcmToken:String?,
                    var clientVersion:Int?
): BaseRequest()
{
}
