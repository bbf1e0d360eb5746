/*
 * Shows a pending-payment screen for a chosen plan. onCreate reads the payment method code, the
 * channel code and the plan id that the checkout screen sends, keeps them in fields, and then
 * calls initComponent. initComponent has an empty body, so the screen shows the inflated layout as
 * it is.
 */
package com.bramelix.app.mobile.v3.activity

import android.os.Bundle
import com.bramelix.app.mobile.v3.R
import com.bramelix.app.mobile.v3.bean.ApiStorage
import com.bramelix.app.mobile.v3.bean.DataRunnable
import com.bramelix.app.mobile.v3.bean.RoomResult
import com.bramelix.app.mobile.v3.util.Constant
import java.io.InputStream

class IPaymuCheckoutPendingActivity : BaseActivity() {
    /**
     * Bundle.getInt returns 0 for a missing key, so this is non-null whenever the extras are
     * present.
     */
    private var premiumId: Int? = null
    /**
     * Like channel, this is null when the key is missing, because getString returns null in that
     * case.
     */
    private var method: String? = null
    private var channel: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ipaymu_checkout_pending)
        // When the intent has no extras, all three fields stay null.
        intent?.extras?.run {
            method = getString(Constant.PARAM_PAYMENT_METHOD)
            channel = getString(Constant.PARAM_PAYMENT_CHANNEL)
            premiumId = getInt(Constant.PARAM_PREMIUM_ID)
        }
        // Called after the extras are read, so any view setup added here can use all three fields.
        initComponent()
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

    override fun addPage() {
        TODO("Not yet implemented")
    }

    override fun loadMoreData() {
        TODO("Not yet implemented")
    }

    override fun refreshDownloadStatus(stage: String?, message: String?) {
        TODO("Not yet implemented")
    }

    fun initComponent() {
    }
}
