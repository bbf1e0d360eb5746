/*
 * Posts an API response, text or stream, to the requesting activity's apiHandler on its UI thread,
 * along with the stage and apiStorage. currentActivity must be a BaseActivity, and the cast runs
 * inside the posted block.
 */
package com.bramelix.app.mobile.v3.handler

import android.app.Activity

import com.bramelix.app.mobile.v3.activity.BaseActivity
import com.bramelix.app.mobile.v3.bean.ApiStorage

import java.io.InputStream

class ActivityHandler(
    requestStage: String,
    var currentActivity: Activity,
    var apiStorage: ApiStorage?

) : BaseHandler(requestStage) {

     override fun execute(response: String?, isTimeout: Boolean, retry: Int) {
        currentActivity.runOnUiThread {
            (currentActivity as BaseActivity).apiHandler(requestStage, response, apiStorage)
        }
    }

    override fun execute(response: InputStream?, isTimeout: Boolean, retry: Int) {
        currentActivity.runOnUiThread {
            (currentActivity as BaseActivity).apiHandler(requestStage, response, apiStorage)
        }
    }


}
