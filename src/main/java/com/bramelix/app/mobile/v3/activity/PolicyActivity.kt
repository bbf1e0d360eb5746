/*
 * Shows a policy document fetched from the server in a WebView. initComponent binds the views and
 * at once requests the policy with REQUEST_STAGE_GET_POLICY. apiHandler matches that stage and
 * parses the JSON into ResponsePolicy, and on success loadPolicy Base64-encodes the policy HTML
 * and hands it to the WebView. The close button only finishes the activity.
 */
package com.bramelix.app.mobile.v3.activity

import android.os.Bundle
import android.util.Base64
import android.webkit.WebView
import android.widget.Button

import com.google.gson.Gson
import com.bramelix.app.mobile.v3.R
import com.bramelix.app.mobile.v3.bean.ApiStorage
import com.bramelix.app.mobile.v3.bean.DataRunnable
import com.bramelix.app.mobile.v3.bean.RoomResult
import com.bramelix.app.mobile.v3.bean.response.BaseResponse
import com.bramelix.app.mobile.v3.bean.response.ResponsePolicy
import com.bramelix.app.mobile.v3.util.Constant

import java.io.InputStream

import org.apache.commons.lang3.StringUtils

class PolicyActivity : BaseActivity() {
    private lateinit var btnClose: Button
    private lateinit var webViewPolicy: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_policy)
        try {
            initComponent()
        } catch (e: Exception) {

        }
    }

    override fun apiHandler(requestStage: String, response: String?, apiStorage: ApiStorage?) {
        try {
            // The stage is checked before parsing, so replies for other stages are dropped without
            // reaching Gson and without an error.
            if(StringUtils.equalsIgnoreCase(requestStage, Constant.REQUEST_STAGE_GET_POLICY)) {
                val policyResp = Gson().fromJson(
                    response,
                    ResponsePolicy::class.java
                )

                // A null body makes Gson return null, so this read throws and the catch below
                // shows the generic error instead.
                if(policyResp.success){
                    this.loadPolicy(policyResp)
                }else{
                    this.showError(policyResp, "Failed to load policy")
                }
            }
        } catch (ex: Exception) {
            this.showError(BaseResponse(false, null), null)
        }
    }

    override fun apiHandler(requestStage: String, response: InputStream?, apiStorage: ApiStorage?) {
        TODO("Not yet implemented")
    }

    fun loadPolicy(resp: ResponsePolicy){
        // Kotlin's toByteArray encodes as UTF-8, the charset the mime type declares. Base64 stops
        // loadData from reading '#' or '%' in raw HTML as URL syntax. NO_PADDING drops trailing '=', so the 4 bytes "<b>x" become
        // "PGI+eA" instead of "PGI+eA==".
        val data = resp.policy.toByteArray()
        val encodedPage = Base64.encodeToString(data, Base64.NO_PADDING)

        // The last argument tells the WebView the data is Base64 rather than URL-encoded, and it
        // must match the encoding done above.
        webViewPolicy.loadData(encodedPage, "text/html; charset=utf-8", "base64")
    }

    fun initComponent(){
        btnClose = findViewById<Button>(R.id.btnClose)
        webViewPolicy = findViewById<WebView>(R.id.webViewPolicy)

        // The request is sent as soon as the views are bound. webViewPolicy is assigned first, so
        // loadPolicy can use it whenever the reply arrives.
        this.callApi(
            Constant.ENDPOINT_API_GET_POLICY,
            Constant.METHOD_GET,
            Constant.REQUEST_STAGE_GET_POLICY,
            null,
            null,
            null
        )

        // Closing only finishes this activity; no result or state is passed back.
        btnClose.setOnClickListener {
            finish()
        }
    }

    override fun databaseHandler(roomResult: RoomResult) {
        TODO("Not yet implemented")
    }

    override fun runnableHandler(requestStage: String, data: DataRunnable) {
        TODO("Not yet implemented")
    }

    override fun toFirstPage() {
        TODO("Not yet implemented")
    }

    override fun toPrevPage() {
        TODO("Not yet implemented")
    }

    override fun toNextPage() {
        TODO("Not yet implemented")
    }

    override fun toLastPage() {
        TODO("Not yet implemented")
    }

    override fun addPage() {
        TODO("Not yet implemented")
    }

    override fun loadMoreData() {
        TODO("Not yet implemented")
    }

    override fun refreshDownloadStatus(stage: String?, message: String?) {
        TODO("Not yet implemented")
    }
}
