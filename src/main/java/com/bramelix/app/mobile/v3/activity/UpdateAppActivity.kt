/*
 * Shows an update prompt whose button opens a URL passed in by the launching intent. onCreate
 * copies the PARAM_URL_UPDATE extra into url. initComponent then binds the button and sets its
 * click listener, which turns url into an ACTION_VIEW intent. When the launching intent carries
 * both an action and data, onCreate also starts a Firebase App Indexing user action.
 */
package com.bramelix.app.mobile.v3.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import com.google.firebase.appindexing.Action
import com.google.firebase.appindexing.FirebaseUserActions
import com.bramelix.app.mobile.v3.R
import com.bramelix.app.mobile.v3.bean.ApiStorage
import com.bramelix.app.mobile.v3.bean.DataRunnable
import com.bramelix.app.mobile.v3.bean.RoomResult
import com.bramelix.app.mobile.v3.util.Constant
import java.io.InputStream

class UpdateAppActivity : BaseActivity() {
    /**
     * Stays null when the launching intent has no extras or no PARAM_URL_UPDATE string, and a
     * click then does nothing.
     */
    private var url: String? = null
    /**
     * Assigned in initComponent, which must run after setContentView so that findViewById can find
     * R.id.btnOpenStore.
     */
    private lateinit var btnOpenStore: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_app)

        intent?.extras?.let {
            it.getString(Constant.PARAM_URL_UPDATE)?.let {
                this.url = it
            }
        }

        initComponent()

        // The action and the data URI must both be non-null; an intent without data skips the
        // Firebase call entirely.
        val appLinkAction = intent.action
        val appLinkData = intent.data
        if (appLinkAction != null && appLinkData != null) {
            FirebaseUserActions.getInstance(applicationContext)
                .start(
                    Action.Builder("VIEW_ACTION").build())
        }
    }

    fun initComponent() {
        btnOpenStore = findViewById<Button>(R.id.btnOpenStore)
        btnOpenStore.setOnClickListener {
            // this.url is read when the button is clicked, not when the listener is set, so it
            // uses whatever url holds at click time. Without one there is nothing to open.
            val action = Intent(Intent.ACTION_VIEW, Uri.parse(this.url ?: return@setOnClickListener))
            // Passing an ACTION_VIEW intent to startActivity lets the system choose an app that
            // can open the URI, such as a browser or a store app.
            startActivity(action)
        }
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
