/*
 * Shows an about screen with a version label and six link rows whose targets come from the server.
 * onCreate sets the layout and calls initComponent, which binds the views and requests maintenance
 * data through the base class's callApi. The reply comes back as a JSON string in apiHandler, is
 * parsed with Gson, and on success loadValue gives each row a click listener that opens its link
 * with ACTION_VIEW. This code attaches no row listener until a successful reply arrives.
 */
package com.bramelix.app.mobile.v3.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.bramelix.app.mobile.v3.R
import com.bramelix.app.mobile.v3.bean.ApiStorage
import com.bramelix.app.mobile.v3.bean.DataRunnable
import com.bramelix.app.mobile.v3.bean.RoomResult
import com.bramelix.app.mobile.v3.bean.response.ResponseMaintenance
import com.bramelix.app.mobile.v3.util.Constant
import com.bramelix.app.mobile.v3.util.SessionLoader
import java.io.InputStream
import org.apache.commons.lang3.StringUtils

class AboutActivity : BaseActivity() {

    /**
     * These lateinit views are assigned only in initComponent, so reading any of them before
     * onCreate runs throws UninitializedPropertyAccessException.
     */
    private lateinit var txtVersion: TextView
    private lateinit var layoutDiscord: LinearLayout
    private lateinit var layoutFacebook: LinearLayout
    private lateinit var layoutInstagram: LinearLayout
    private lateinit var layoutTiktok: LinearLayout
    private lateinit var layoutTwitter: LinearLayout
    private lateinit var layoutWebsite: LinearLayout

    override fun databaseHandler(roomResult: RoomResult) {
        TODO("Not yet implemented")
    }

    /**
     * Only the maintenance stage is handled, matched case-insensitively against the constant.
     * Replies for any other stage are ignored here.
     */
    override fun apiHandler(requestStage: String, response: String?, apiStorage: ApiStorage?) {
        if (StringUtils.equalsIgnoreCase(requestStage, Constant.REQUEST_STAGE_MAINTENANCE)) {
            // The whole reply body is mapped onto ResponseMaintenance, and its success flag
            // decides between an error message and binding the links.
            val resp: ResponseMaintenance = Gson().fromJson(response, ResponseMaintenance::class.java)
            if (!resp.success) {
                showError(resp, "Failed to load value")
            } else {
                loadValue(resp)
            }
        }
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

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)

        initComponent()
    }

    /**
     * This must run after setContentView, because findViewById searches the layout set there. The
     * views are bound before the request is sent, so they already exist when loadValue runs on the
     * reply.
     */
    fun initComponent() {
        txtVersion = findViewById(R.id.txtVersion)
        layoutDiscord = findViewById(R.id.layoutDiscord)
        layoutFacebook = findViewById(R.id.layoutFacebook)
        layoutInstagram = findViewById(R.id.layoutInstagram)
        layoutTiktok = findViewById(R.id.layoutTiktok)
        layoutTwitter = findViewById(R.id.layoutTwitter)
        layoutWebsite = findViewById(R.id.layoutWebsite)

        txtVersion.text = "${getString(R.string.label_version)} 22"

        callApiMaintenance()
    }

    fun callApiMaintenance() {
        // The session is read from the session preferences and passed with the GET request. The
        // result returns through apiHandler tagged with the maintenance stage.
        callApi(Constant.ENDPOINT_API_MAINTENANCE, Constant.METHOD_GET, Constant.REQUEST_STAGE_MAINTENANCE, SessionLoader.getSession(getSharedPreferences(Constant.PREF_SESSION, Constant.PREF_MODE)), null, null)
    }

    /**
     * Each listener captures this resp and reads its link only on click. A later successful reply
     * would replace all six listeners with ones bound to the new links.
     */
    fun loadValue(resp: ResponseMaintenance) {
        layoutDiscord.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(resp.data.link_discord)))
        }
        layoutFacebook.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(resp.data.link_facebook)))
        }
        layoutInstagram.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(resp.data.link_instagram)))
        }
        layoutTiktok.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(resp.data.link_tiktok)))
        }
        layoutTwitter.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(resp.data.link_twitter)))
        }
        layoutWebsite.setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(resp.data.link_website)))
        }
    }
}
