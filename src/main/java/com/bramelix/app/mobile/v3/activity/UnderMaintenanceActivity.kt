/*
 * Shows the maintenance screen by letting BaseActivity run its setup in super.onCreate and then
 * inflating activity_under_maintenance as the content view.
 */
package com.bramelix.app.mobile.v3.activity

import android.os.Bundle
import com.bramelix.app.mobile.v3.R
import com.bramelix.app.mobile.v3.bean.ApiStorage
import com.bramelix.app.mobile.v3.bean.DataRunnable
import com.bramelix.app.mobile.v3.bean.RoomResult
import java.io.InputStream

/**
 * Overrides the same BaseActivity callbacks as the other activities in this package; what the user
 * sees comes from the layout set in onCreate.
 */
class UnderMaintenanceActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // super.onCreate comes first so that BaseActivity's setup is in place before the content
        // view is set.
        super.onCreate(savedInstanceState)
        // The layout is static: nothing here binds or changes its views after inflation.
        setContentView(R.layout.activity_under_maintenance)
    }

    override fun databaseHandler(roomResult: RoomResult) {
        TODO("Not yet implemented")
    }

    override fun apiHandler(requestStage: String, response: String?, apiStorage: ApiStorage?) {
        TODO("Not yet implemented")
    }

    override fun apiHandler(requestStage: String, response: InputStream?, apiStorage: ApiStorage?) {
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

    override fun refreshDownloadStatus(stage: String?, message: String?) {
        TODO("Not yet implemented")
    }

    override fun addPage() {
        TODO("Not yet implemented")
    }

    override fun loadMoreData() {
        TODO("Not yet implemented")
    }


}
