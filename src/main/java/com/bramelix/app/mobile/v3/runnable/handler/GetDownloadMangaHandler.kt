package com.bramelix.app.mobile.v3.runnable.handler

import com.bramelix.app.mobile.v3.activity.ui.BaseFragment
import com.bramelix.app.mobile.v3.bean.RoomResult

class GetDownloadMangaHandler(
        var stage: String,
        var fragment: BaseFragment?
): BaseDatabaseHandler(stage) {
    override fun execute(stage: String, result: RoomResult) {
        // A null fragment, or one no longer attached, drops the result.
        fragment?.let { frg ->
            frg.activity?.runOnUiThread{
                frg.databaseHandler(result)
            }
        }
    }
}
