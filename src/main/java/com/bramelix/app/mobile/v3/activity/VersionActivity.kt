/*
 * Shows the installed app version next to the latest version reported by the server, and offers
 * update links when the two differ. onCreate sets the layout, and initComponent binds every view
 * before callApiMaintenance sends a GET to the maintenance endpoint under the
 * REQUEST_STAGE_MAINTENANCE stage. The String apiHandler matches that stage and parses the reply
 * into ResponseMaintenance. On success it passes the result to loadValue, which fills the labels,
 * wires both buttons and chooses which views to show.
 */
package com.bramelix.app.mobile.v3.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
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

class VersionActivity : BaseActivity() {


    /**
     * All six views are bound once in initComponent and are read by loadValue, so they must be
     * bound before any maintenance response is handled.
     */
    private lateinit var txtCongratulation: TextView
    private lateinit var txtInstalled: TextView
    private lateinit var txtLatest: TextView
    private lateinit var btnUpdate: Button
    private lateinit var btnUpdateWeb: Button
    private lateinit var layoutAction: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_version)

        initComponent()
    }

    fun initComponent() {
        txtCongratulation = findViewById<TextView>(R.id.txtCongratulation)
        txtInstalled = findViewById<TextView>(R.id.txtInstalled)
        txtLatest = findViewById<TextView>(R.id.txtLatest)
        btnUpdate = findViewById<Button>(R.id.btnUpdate)
        btnUpdateWeb = findViewById<Button>(R.id.btnUpdateWeb)
        layoutAction = findViewById<LinearLayout>(R.id.layoutAction)

        // The request is sent only after all views are bound, because a successful reply ends in
        // loadValue, which writes to them.
        callApiMaintenance()
    }

    fun callApiMaintenance() {
        // The session is read from the PREF_SESSION preferences and sent with the request.
        val sharedPreferences = getSharedPreferences(Constant.PREF_SESSION, Constant.PREF_MODE)
        val session = SessionLoader.getSession(sharedPreferences)

        callApi(Constant.ENDPOINT_API_MAINTENANCE, Constant.METHOD_GET, Constant.REQUEST_STAGE_MAINTENANCE, session, null, null)
    }

    fun loadValue(resp: ResponseMaintenance) {

        // installedVersion is the installed build's version name. The screen reports "up to date"
        // only when latest_version equals it, ignoring case.
        val installedVersion = packageManager.getPackageInfo(packageName, 0).versionName
        val latestVersion = resp.data.latest_version

        txtInstalled.text = installedVersion
        txtLatest.text = latestVersion

        // Each listener captures this resp, so clicks open the links from the most recent
        // successful response.
        btnUpdate.setOnClickListener {
            val action = Intent(Intent.ACTION_VIEW, Uri.parse(resp.data.app_update_link))
            startActivity(action)
        }

        btnUpdateWeb.setOnClickListener {
            val action = Intent(Intent.ACTION_VIEW, Uri.parse(resp.data.link_website))
            startActivity(action)
        }

        // The action area is made visible here, once a successful response has been loaded.
        layoutAction.visibility = View.VISIBLE

        // This is plain string equality, not a version comparison. Installed 2.1.0 with latest
        // 2.1.0 shows the congratulation and hides both buttons. 2.1.0 against 2.2.0, or 2.1
        // against 2.1.0, hides it and shows both buttons. Two null values count as equal.
        if (StringUtils.equalsIgnoreCase(installedVersion, latestVersion)) {
            txtCongratulation.visibility = View.VISIBLE
            btnUpdate.visibility = View.GONE
            btnUpdateWeb.visibility = View.GONE
        } else {
            txtCongratulation.visibility = View.GONE
            btnUpdate.visibility = View.VISIBLE
            btnUpdateWeb.visibility = View.VISIBLE
        }
    }

    override fun databaseHandler(roomResult: RoomResult) {
        TODO("Not yet implemented")
    }

    override fun apiHandler(requestStage: String, response: String?, apiStorage: ApiStorage?) {
        // Responses for any other stage are ignored here.
        if (StringUtils.equalsIgnoreCase(requestStage, Constant.REQUEST_STAGE_MAINTENANCE)) {
            val apiResponse = Gson().fromJson(response, ResponseMaintenance::class.java)
            if (apiResponse.success) {
                loadValue(apiResponse)
            } else {
                // On failure the labels and buttons keep their earlier state, and showError gets
                // the parsed response with a fallback message.
                showError(apiResponse, "Failed to check version")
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
