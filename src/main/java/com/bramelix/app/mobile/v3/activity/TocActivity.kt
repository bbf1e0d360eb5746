/*
 * Fetches the terms and conditions from the server and renders the returned HTML in a WebView.
 * onCreate inflates the layout and calls initComponent. initComponent binds the close button and
 * the WebView, sends a GET request tagged with REQUEST_STAGE_GET_TOC, and makes the button finish
 * the activity. The reply comes back through the string apiHandler, which parses it as ResponseToc
 * and hands it either to loadToc or to showError. webViewToc is bound before the request goes out,
 * because loadToc writes into it.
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
import com.bramelix.app.mobile.v3.bean.response.ResponseToc
import com.bramelix.app.mobile.v3.util.Constant

import java.io.InputStream

import org.apache.commons.lang3.StringUtils

/**
 * Loads the terms and conditions HTML from the server and shows it in a WebView, as PolicyActivity
 * does for the policy.
 */
class TocActivity : BaseActivity() {
    private lateinit var btnClose: Button
    private lateinit var webViewToc: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_toc)
        try {
            initComponent()
        } catch (e: Exception) {

        }
    }

    override fun apiHandler(requestStage: String, response: String?, apiStorage: ApiStorage?) {
        try {
            // Only replies tagged with the terms stage are handled, and the tag is compared
            // without regard to case. A reply with any other stage passes through without effect.
            if(StringUtils.equalsIgnoreCase(requestStage, Constant.REQUEST_STAGE_GET_TOC)) {
                val tocResp = Gson().fromJson(response, ResponseToc::class.java)

                // The success flag decides between rendering the page and passing the response,
                // with a fallback message, to showError.
                if(tocResp.success){
                    this.loadToc(tocResp)
                }else{
                    this.showError(tocResp, "Failed to load terms and conditions")
                }
            }
        } catch (ex: Exception) {

        }
    }

    override fun apiHandler(requestStage: String, response: InputStream?, apiStorage: ApiStorage?) {
        TODO("Not yet implemented")
    }

    fun loadToc(resp: ResponseToc){
        // toByteArray encodes the text as UTF-8, which matches the charset declared to loadData
        // below.
        val data = resp.toc.toByteArray()
        val encodedPage = Base64.encodeToString(data, Base64.NO_PADDING)

        // Sending the page as base64 stops characters such as '#' and '%' in the HTML from being
        // read as URL syntax.
        webViewToc.loadData(encodedPage, "text/html; charset=utf-8", "base64")
    }

    fun initComponent(){
        btnClose = findViewById<Button>(R.id.btnClose)
        webViewToc = findViewById<WebView>(R.id.webViewToc)

        // The stage tag passed here is what apiHandler matches to send the reply to loadToc.
        this.callApi(
            Constant.ENDPOINT_API_GET_TOC,
            Constant.METHOD_GET,
            Constant.REQUEST_STAGE_GET_TOC,
            null,
            null,
            null
        )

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
