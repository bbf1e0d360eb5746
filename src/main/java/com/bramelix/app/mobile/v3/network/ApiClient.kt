/*
 * Runs one HTTP call per instance when executed as a Runnable, choosing POST, media GET or plain
 * GET from the method string, and reports the result to the BaseHandler from OkHttp's callback
 * thread. Each execute method builds a request, a new OkHttpClient with millisecond timeouts and a
 * TimeoutInterceptor, then enqueues the call through Firebase Performance's OkHttp wrapper. A 2xx
 * reply gives the handler the body, as text or as a stream for media. Any other reply gives it a
 * serialized BaseResponse(false, null). Exceptions during setup are dropped, and onFailure does
 * not call the handler.
 */
package com.bramelix.app.mobile.v3.network

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.google.gson.Gson
import com.bramelix.app.mobile.v3.bean.KeyValue
import com.bramelix.app.mobile.v3.bean.request.BaseRequest
import com.bramelix.app.mobile.v3.bean.response.BaseResponse
import com.bramelix.app.mobile.v3.handler.BaseHandler
import com.bramelix.app.mobile.v3.util.Constant
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import java.net.SocketTimeoutException
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.apache.commons.lang3.StringUtils

/**
 * Timeouts are in milliseconds; session is used only by the POST and GET paths and headers only by
 * the media path.
 */
class ApiClient(
    var url: String,
    var method: String,
    var req: String?,
    var session: String?,
    var handler: BaseHandler,
    var connectTimeout: Long,
    var readTimeout: Long,
    var writeTimeout: Long,
    var headers: List<KeyValue>?
) : Runnable {
    /**
     * Set by each execute method to the client it has just built.
     */
    private lateinit var client: OkHttpClient
    /**
     * Holds the text of the last 2xx body on the POST and GET paths; the media path leaves it
     * untouched.
     */
    var responseBody: String? = null
    /**
     * retry is passed unchanged to every handler call; with the defaults retry 1 and maxRetry 3,
     * the retry < maxRetry checks below are true.
     */
    var maxRetry = 3
    var retry = 1
    var retryDelay = 5

    /**
     * The method is matched case-insensitively, and any value other than the POST and media
     * constants falls through to GET. The catch covers only building and enqueueing, because the
     * reply arrives later on another thread.
     */
    override fun run() {
        try {
            when {
                StringUtils.equalsIgnoreCase(method, Constant.METHOD_POST) -> executeClientPost()
                StringUtils.equalsIgnoreCase(method, Constant.METHOD_GET_MEDIA) -> executeClientGetMedia()
                else -> executeClientGet()
            }
        } catch (e: Exception) {
        }
    }

    fun executeClientPost() {
        // A null req becomes the JSON of an empty BaseRequest, so a POST always sends a JSON body;
        // the field keeps that value afterwards.
        if (req == null) {
            req = Gson().toJson(BaseRequest())
        }
        val body: RequestBody = RequestBody.create(MediaType.parse("application/json"), req)
        val builder: Request.Builder = Request.Builder()
                .url(url)
                .post(body)

        // The Bearer header is added only when session is non-null; an empty session still sends
        // "Bearer ".
        if (session != null) {
            builder.header("Authorization", "Bearer $session")
        }

        val request = builder.build()

        // As an application interceptor it turns an exception from chain.proceed into a 200 JSON
        // reply, so that case reaches onResponse rather than onFailure.
        val interceptor = TimeoutInterceptor(url, handler)

        val client = OkHttpClient.Builder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                .addInterceptor(interceptor)
                .build()
        this.client = client

        // enqueue returns at once and the callbacks run later on OkHttp's dispatcher, so run()
        // finishes before the handler is called.
        FirebasePerfOkHttpClient.enqueue(client.newCall(request), object : Callback {
            override fun onFailure(call: Call, e: IOException) {
            }

            override fun onResponse(call: Call, response: Response) {
                // The status code is tested as text: 200 and 204 start with "2" and pass, while
                // 304 or 500 do not.
                if (StringUtils.startsWithIgnoreCase(response.code().toString(), "2")) {
                    response.body()?.apply {
                        // bytes() reads the whole body into memory, and Kotlin's String(ByteArray)
                        // decodes it as UTF-8; a null body skips the handler altogether.
                        responseBody = String(bytes())
                        try {
                            try {
                                handler.execute(responseBody, false, retry)
                            } catch (e: SocketTimeoutException) {
                                // Only a SocketTimeoutException thrown out of the handler call
                                // leads to a second call, with an empty string and the flag true.
                                // Any other exception from the handler is swallowed.
                                if (retry < maxRetry) {
                                    handler.execute("", true, retry)
                                }
                            } catch (e: Exception) {
                            }
                        } finally {
                            // Each close has its own try, so a failure closing the stream still
                            // lets the response be closed.
                            try {
                                byteStream().close()
                            } catch (e: Exception) {
                            }
                            try {
                                response.close()
                            } catch (e: Exception) {
                            }
                        }
                    }
                } else {
                    // The error body is not read; the handler gets the serialized failure response
                    // with the flag false.
                    handler.execute(Gson().toJson(BaseResponse(false, null)), false, retry)
                }
            }
        })

    }

    /**
     * Same flow as executeClientPost but with a bodiless GET, so req and headers are ignored.
     */
    fun executeClientGet() {
        var builder = Request.Builder()
                .url(url)
                .get()

        if (session != null) {
            builder = builder.addHeader("Authorization", "Bearer $session")
        }

        val request = builder.build()

        val interceptor = TimeoutInterceptor(url, handler)

        val client = OkHttpClient.Builder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                .addInterceptor(interceptor)
                .build()

        this.client = client

        FirebasePerfOkHttpClient.enqueue(client.newCall(request), object : Callback {
            override fun onFailure(call: Call, e: IOException) {
            }

            override fun onResponse(call: Call, response: Response) {
                // The reply handling matches executeClientPost: 2xx text goes to the handler, and
                // anything else gets the serialized failure response.
                if (StringUtils.startsWithIgnoreCase(response.code().toString(), "2")) {
                    response.body()?.apply {
                        responseBody = String(bytes())
                        try {
                            try {
                                handler.execute(responseBody, false, retry)
                            } catch (e: SocketTimeoutException) {
                                if (retry < maxRetry) {
                                    handler.execute("", true, retry)
                                }
                            } catch (e: Exception) {
                            }
                        } finally {
                            try {
                                byteStream().close()
                            } catch (e: Exception) {
                            }
                            try {
                                response.close()
                            } catch (e: Exception) {
                            }
                        }
                    }
                } else {
                    handler.execute(Gson().toJson(BaseResponse(false, null)), false, retry)
                }
            }
        })

    }

    /**
     * A GET for binary content that sends only the caller's headers, not the session token, and
     * hands the handler a stream instead of text.
     */
    fun executeClientGetMedia() {
        var builder = Request.Builder()
                .url(url)
                .get()

        headers?.forEach {
            try {
                // isBlank is true for null, so !! is reached only for non-null values, and null or
                // blank values are sent as an empty header value. If OkHttp rejects a name or
                // value, only that header is skipped.
                builder = builder.addHeader(it.key, if (!StringUtils.isBlank(it.value)) it.value!! else "")
            } catch (e: Exception) {
            }
        }

        val request = builder.build()

        val interceptor = TimeoutInterceptor(url, handler)

        val client = OkHttpClient.Builder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                .addInterceptor(interceptor)
                .build()

        this.client = client

        FirebasePerfOkHttpClient.enqueue(client.newCall(request), object : Callback {
            override fun onFailure(call: Call, e: IOException) {
            }

            override fun onResponse(call: Call, response: Response) {
                // A JSON body (e.g. TimeoutInterceptor's "Timeout" reply) is no picture: it takes
                // the failure path.
                if (StringUtils.startsWithIgnoreCase(response.code().toString(), "2") && response.body()?.contentType()?.subtype() != "json") {
                    response.body()?.apply {
                        try {
                            try {
                                // The body is fully buffered into a ByteArrayInputStream, so the
                                // stream stays readable after the response is closed in the
                                // finally block.
                                handler.execute(ByteArrayInputStream(bytes()), false, retry)
                            } catch (e: SocketTimeoutException) {
                                if (retry < maxRetry) {
                                    // The cast selects the InputStream overload of execute for the
                                    // null stream passed on the timeout branch.
                                    handler.execute(null as InputStream?, true, retry)
                                }
                            } catch (e: Exception) {
                            }
                        } finally {
                            try {
                                byteStream().close()
                            } catch (e: Exception) {
                            }
                            try {
                                response.close()
                            } catch (e: Exception) {
                            }
                        }
                    }
                } else {
                    // Even on the media path, a failure is delivered as JSON text through the
                    // String overload.
                    handler.execute(Gson().toJson(BaseResponse(false, null)), false, retry)
                }
            }
        })
    }
}
