package com.bramelix.app.mobile.v3.runnable.handler

import com.bramelix.app.mobile.v3.activity.BaseActivity
import com.bramelix.app.mobile.v3.activity.ui.BaseFragment
import com.bramelix.app.mobile.v3.bean.RoomResult

class GetDownloadedMangaDetailHandler(
        var stage: String,
        var fragment: BaseFragment?,
        var activity: BaseActivity?
): BaseDatabaseHandler(stage){
    /**
     * Either target may be set; each non-null one gets the same result on its UI thread, fragment
     * first. A fragment no longer attached drops it.
     */
    override fun execute(stage: String, result: RoomResult) {
        fragment?.let { frg ->
            frg.activity?.runOnUiThread{
                frg.databaseHandler(result)
            }
        }
        activity?.let { acv ->
            acv.runOnUiThread{
                acv.databaseHandler(result)
            }
        }
    }

}
