/*
 * Hands a database result to an activity's databaseHandler on the UI thread. With a fragment, the
 * result goes to the fragment's host activity, not the fragment itself. If both fields are set it
 * is delivered twice, and if neither is, nothing happens.
 */
package com.bramelix.app.mobile.v3.handler

import com.bramelix.app.mobile.v3.activity.BaseActivity
import com.bramelix.app.mobile.v3.activity.ui.BaseFragment
import com.bramelix.app.mobile.v3.bean.RoomResult
import com.bramelix.app.mobile.v3.runnable.handler.BaseDatabaseHandler

class GetNextChapterHandler(stage: String,
                    var fragment: BaseFragment? = null,
                    var activity: BaseActivity? = null
) : BaseDatabaseHandler(stage) {



    override fun execute(stage: String, result: RoomResult) {

        fragment?.let {
            it.requireActivity().runOnUiThread {
                (it.requireActivity() as BaseActivity).databaseHandler(result)
            }
        }

        activity?.let {
            it.runOnUiThread {
                it.databaseHandler(result)
            }
        }
    }
}
