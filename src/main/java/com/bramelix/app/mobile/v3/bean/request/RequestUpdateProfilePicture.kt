/*
 * BaseRequest that pairs a filename with its content passed as a string.
 */
package com.bramelix.app.mobile.v3.bean.request

class RequestUpdateProfilePicture (var filename:String,var content:String): BaseRequest()
{
}
