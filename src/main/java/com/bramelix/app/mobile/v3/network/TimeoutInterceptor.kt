/*
 * Catches any exception raised while the rest of the chain runs and replaces it with a made-up 200
 * reply whose JSON body is a failed BaseResponse with status "999" and message "Timeout".
 */
package com.bramelix.app.mobile.v3.network

import com.google.gson.Gson
import com.bramelix.app.mobile.v3.bean.response.BaseResponse
import com.bramelix.app.mobile.v3.bean.response.Status
import com.bramelix.app.mobile.v3.handler.BaseHandler
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody

class TimeoutInterceptor(
    var url: String,
    var handler: BaseHandler
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        return try {
            chain.proceed(chain.request())
        } catch (e: Exception) {
            // Every exception gets this same status, not only timeouts.
            val resp = BaseResponse(false, Status("999", "Timeout"))

            val builder = Response.Builder()
                    .request(chain.request())
                    .protocol(Protocol.HTTP_1_1)
                    .code(200)
                    .message("Timeout")
                    .body(ResponseBody.create(MediaType.parse("application/json"), Gson().toJson(resp)))
            builder.build()
        }
    }
}
