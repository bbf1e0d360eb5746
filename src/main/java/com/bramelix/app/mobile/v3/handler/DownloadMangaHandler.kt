/*
 * Turns responses to a manga download's requests into RunnableResult objects for the
 * CustomRunnable given at construction. Page-list stages arrive as JSON text and are parsed into a
 * ResponsePage. Picture stages arrive as a stream, or as text when the fetch failed. Stage names
 * are compared without regard to case, and a stage neither overload recognises is dropped.
 */
package com.bramelix.app.mobile.v3.handler

import com.google.gson.Gson
import com.bramelix.app.mobile.v3.bean.ApiStorage
import com.bramelix.app.mobile.v3.bean.RunnableResult
import com.bramelix.app.mobile.v3.bean.response.ResponsePage
import com.bramelix.app.mobile.v3.runnable.CustomRunnable
import com.bramelix.app.mobile.v3.util.Constant

import java.io.InputStream

import org.apache.commons.lang3.StringUtils

class DownloadMangaHandler(
    requestStage: String,
    var runnable: CustomRunnable,
    var apiStorage: ApiStorage?
) : BaseHandler(requestStage) {

    override fun execute(response: String?, isTimeout: Boolean, retry: Int) {
        try {
            if(StringUtils.equalsIgnoreCase(Constant.REQUEST_STAGE_GET_PAGES, requestStage)
                || StringUtils.equalsIgnoreCase(Constant.REQUEST_STAGE_GET_PAGES_TO_GET_HTTP_HEADER, requestStage)){
                // Only a page list whose success flag is true reaches the runnable; any other ends
                // here with no result.
                var page = Gson().fromJson(response, ResponsePage::class.java)
                if(page.success){
                    var runnableResult = RunnableResult(requestStage, page)
                    runnableResult.isTimeout = isTimeout
                    runnableResult.retry = retry
                    runnable.execute(runnableResult)
                }
            } else if (StringUtils.equalsIgnoreCase(requestStage, Constant.REQUEST_STAGE_GET_PAGE_PICTURE_DIRECT)) {
                // A failed picture fetch arrives as text; the runnable retries or skips the page.
                val runnableResult = RunnableResult(requestStage, null as InputStream?)
                runnableResult.apiStorage = apiStorage
                // Timeout is forced to true whatever the caller passed, so the runnable treats
                // text in place of a picture as a failed fetch. retry is passed through unchanged.
                runnableResult.isTimeout = true
                runnableResult.retry = retry
                runnable.execute(runnableResult)
            }
        }
        catch (e: Exception){
        }
    }

    override fun execute(response: InputStream?, isTimeout: Boolean, retry: Int) {
        try {
            // Only the direct picture stage uses streams; a stream for any other stage is ignored.
            if(StringUtils.equalsIgnoreCase(requestStage, Constant.REQUEST_STAGE_GET_PAGE_PICTURE_DIRECT)){
                var runnableResult = RunnableResult(requestStage, response)
                runnableResult.apiStorage = apiStorage
                runnableResult.isTimeout = isTimeout
                runnableResult.retry = retry
                runnable.execute(runnableResult)
            }
        }
        catch (e: Exception){
        }
    }
}
