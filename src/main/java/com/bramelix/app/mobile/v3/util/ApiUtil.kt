/*
 * Assembles one network call from preferences. The endpoint is resolved to a full URL and the
 * request is serialized with Gson. Three timeouts and optional headers are then read, and all of
 * it, plus the session and handler, goes into an ApiClient runnable that is queued on
 * Constant.runner.
 */
package com.bramelix.app.mobile.v3.util

import android.content.SharedPreferences

import com.google.gson.Gson
import com.bramelix.app.mobile.v3.bean.ApiStorage
import com.bramelix.app.mobile.v3.bean.KeyValue
import com.bramelix.app.mobile.v3.bean.request.BaseRequest
import com.bramelix.app.mobile.v3.handler.BaseHandler
import com.bramelix.app.mobile.v3.network.ApiClient

import org.apache.commons.lang3.StringUtils

class ApiUtil {

    fun callApi(endPoint: String, method: String, stage: String, session: String?, req: BaseRequest?,
                apiStorage: ApiStorage?, pref: SharedPreferences, handler: BaseHandler){
        var url = endPoint
        // An endpoint starting with "http" in any case, https included, is kept whole. Any other
        // endpoint is appended to the stored base URL.
        if(!StringUtils.startsWithIgnoreCase(endPoint, "http")){
            url = pref.getString(Constant.PARAM_API_URL, Constant.DEFAULT_URL) + endPoint
        }
        val json = Gson().toJson(req)
        val connectTimeout = pref.getLong(Constant.PARAM_CONNECT_TIMEOUT, Constant.DEFAULT_CONNECT_TIMEOUT)
        val readTimeout = pref.getLong(Constant.PARAM_READ_TIMEOUT, Constant.DEFAULT_READ_TIMEOUT)
        val writeTimeout = pref.getLong(Constant.PARAM_WRITE_TIMEOUT, Constant.DEFAULT_WRITE_TIMEOUT)
        val header: List<KeyValue>? = apiStorage?.header
        val runnable = ApiClient(url, method, json, session, handler, connectTimeout, readTimeout, writeTimeout, header)
        Constant.runner.execute(runnable)
    }


}
