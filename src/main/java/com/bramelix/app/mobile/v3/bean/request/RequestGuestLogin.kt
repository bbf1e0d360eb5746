/*
 * BaseRequest carrying a required guest code and an optional client version.
 */
package com.bramelix.app.mobile.v3.bean.request

class RequestGuestLogin (var guestCode: String,
                         var clientVersion:Int?): BaseRequest()
{
}
