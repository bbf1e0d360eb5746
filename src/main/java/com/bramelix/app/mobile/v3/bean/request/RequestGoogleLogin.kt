/*
 * BaseRequest carrying a required email plus an optional guest code and client version.
 */
package com.bramelix.app.mobile.v3.bean.request

class RequestGoogleLogin (var email: String,
                          var guestCode: String?,
                          var clientVersion:Int?): BaseRequest()
{
}
