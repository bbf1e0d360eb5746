/*
 * Plain holder for a statusCode, a response string and a responseByte array; it does not extend
 * BaseResponse.
 */
package com.bramelix.app.mobile.v3.bean.response

class WebResponse(var statusCode: Int, var response: String, var responseByte: ByteArray)
