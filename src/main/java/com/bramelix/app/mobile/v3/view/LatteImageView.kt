/*
 * An image view that carries what it needs to fetch its own picture and starts that fetch when
 * asked. reloadImage does nothing when loaded is true or page is null. When the page has inline
 * picture content, it queues a LatteImageLoader on the shared runner. Otherwise it asks the
 * activity to call the API for the URL, passing this view and its ids and headers in an
 * ApiStorage.
 */
package com.bramelix.app.mobile.v3.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.bramelix.app.mobile.v3.activity.BaseActivity
import com.bramelix.app.mobile.v3.bean.ApiStorage
import com.bramelix.app.mobile.v3.bean.DataRunnable
import com.bramelix.app.mobile.v3.bean.KeyValue
import com.bramelix.app.mobile.v3.bean.Page
import com.bramelix.app.mobile.v3.runnable.LatteImageLoader
import com.bramelix.app.mobile.v3.util.Constant

class LatteImageView: AppCompatImageView {
    var url: String? = null
    var page: Page? = null
    var loaded: Boolean = false
    var mangaId: Int?  = null
    var chapterId: Int? = null
    var pageId: Int? = null
    var activity: BaseActivity? = null
    var headers: List<KeyValue>? = null

    /**
     * With this constructor every extra field starts null or false, so page, and then activity and
     * url or inline content, must be set before reloadImage will request anything.
     */
    constructor(context: Context, attr: AttributeSet): super(context, attr)

    constructor(
        context: Context, attr: AttributeSet,
        url: String?, page: Page?, loaded: Boolean, mangaId: Int?,
        chapterId: Int?, pageId: Int?, activity: BaseActivity?, headers: List<KeyValue>?
    ): super(context, attr){
        this.url = url
        this.page = page
        this.loaded = loaded
        this.mangaId = mangaId
        this.chapterId = chapterId
        this.pageId = pageId
        this.activity = activity
        this.headers = headers
    }

    fun reloadImage() {
        if (!this.loaded && this.page != null){
            // Inline content takes precedence: when present, the URL is never requested.
            val content = this.page?.attachment_picture?.content
            if (content != null) {
                Constant.runner.execute(
                    LatteImageLoader(Constant.RUNNABLE_LOAD_IMAGE_WITH_CONTENT, this.activity, null, DataRunnable(this, content))
                )
            } else {
                val activity = this.activity
                val url = this.url
                // If either the activity or the URL is missing, no request is made and the view
                // stays unloaded.
                if (activity != null && url != null) {
                    // The view goes into the storage along with its ids and headers, and that
                    // storage is the last argument to callApi.
                    val storage = ApiStorage(this)
                    storage.header  = this.headers
                    storage.mangaId = this.mangaId
                    storage.chapterId = this.chapterId
                    storage.pageId = this.pageId
                    activity.callApi(
                        url,
                        Constant.METHOD_GET_MEDIA,
                        Constant.REQUEST_STAGE_GET_PAGE_PICTURE_DIRECT,
                        null, null, storage
                    )
                }
            }
        }
    }
}
