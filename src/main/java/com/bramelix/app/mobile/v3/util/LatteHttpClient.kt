/*
 * Groups a path, an ImageView, a Handler and optional headers into a Runnable object.
 */
package com.bramelix.app.mobile.v3.util

import android.os.Handler
import android.widget.ImageView
import com.bramelix.app.mobile.v3.bean.KeyValue

class LatteHttpClient(var path: String, var imageView: ImageView, var handler: Handler, var headers: List<KeyValue>?) : Runnable {
    override fun run() {
    }
}
