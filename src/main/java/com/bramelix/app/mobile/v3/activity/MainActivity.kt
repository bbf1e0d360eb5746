/*
 * Runs the app's startup sequence as a chain of server calls, each reply arriving in apiHandler
 * under a request stage that picks the next step. onCreate records an app-indexing view when
 * opened with data, sets up the notification channel and asks for the maintenance status.
 * checkMaintenance then routes to the maintenance screen, the update screen, or on to remote
 * config. When the RUNNABLE_RELOAD_REMOTE_CONFIG stage reaches runnableHandler, the session check
 * starts. A valid session leads to loading and fetching manga page history and then HomeActivity,
 * while a guest code leads to a guest login whose session is saved before the check repeats.
 */
package com.bramelix.app.mobile.v3.activity

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.firebase.appindexing.Action
import com.google.firebase.appindexing.FirebaseUserActions
import com.google.firebase.ktx.Firebase
import com.google.firebase.ktx.initialize
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.gson.Gson
import com.bramelix.app.mobile.v3.R
import com.bramelix.app.mobile.v3.bean.ApiStorage
import com.bramelix.app.mobile.v3.bean.DataRunnable
import com.bramelix.app.mobile.v3.bean.Maintenance
import com.bramelix.app.mobile.v3.bean.RoomResult
import com.bramelix.app.mobile.v3.bean.request.RequestGuestLogin
import com.bramelix.app.mobile.v3.bean.response.ResponseGuest
import com.bramelix.app.mobile.v3.bean.response.ResponseLogin
import com.bramelix.app.mobile.v3.bean.response.ResponseMaintenance
import com.bramelix.app.mobile.v3.bean.response.ResponseMangaPageHistory
import com.bramelix.app.mobile.v3.bean.response.ResponseSession
import com.bramelix.app.mobile.v3.util.ConfigLoader
import com.bramelix.app.mobile.v3.util.Constant
import com.bramelix.app.mobile.v3.util.MangaPageHistoryUtil
import com.bramelix.app.mobile.v3.util.RequestCode
import com.bramelix.app.mobile.v3.util.SessionLoader

import java.io.InputStream
import java.text.ParseException

import org.apache.commons.lang3.StringUtils

class MainActivity : BaseActivity() {

    private var requirePermission: Boolean = false
    /**
     * Set only by loadRemoteConfig, so reading it before the maintenance check passes throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var remoteConfig: FirebaseRemoteConfig
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val action: String? = intent.action
        val data: Uri? = intent.data
        // Both values must be present, so a plain launcher start with no data URI records no view
        // action.
        if (action != null && data != null) {
            val viewAction = Action.Builder("VIEW_ACTION").build()
            FirebaseUserActions.getInstance(applicationContext).start(viewAction)
        }

        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from API 26; creating one whose ID already exists adds no second
        // channel, so running this on every launch is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel =
                NotificationChannel(Constant.CHANNEL_ID, "Bramelix", NotificationManager.IMPORTANCE_DEFAULT)
            channel.description = "Bramelix Notification"
            notificationManager.createNotificationChannel(channel)
        }

        // Only exceptions thrown while sending the request are caught here; the reply, or its
        // failure, arrives later in apiHandler.
        try {
            callApi(
                Constant.ENDPOINT_API_MAINTENANCE,
                Constant.METHOD_GET,
                Constant.REQUEST_STAGE_MAINTENANCE,
                null,
                null,
                null
            )
        } catch (e: Exception) {
            loadErrorActivity()
        }
    }

    fun loadRemoteConfig(baseActivity: BaseActivity) {
        // Firebase is initialized before Firebase.remoteConfig is read, so the remote config
        // instance is ready when it is requested.
        Firebase.initialize(baseContext)
        remoteConfig = Firebase.remoteConfig
        val settingPreferences: SharedPreferences = getSharedPreferences(Constant.PREF_SETTINGS, Constant.PREF_MODE)
        // The Handler is bound to the main looper, so anything ConfigLoader posts through it runs
        // on the UI thread.
        ConfigLoader(settingPreferences, remoteConfig, baseContext, Handler(Looper.getMainLooper()))
            .loadRemoteConfig(baseActivity)
    }

    private fun initLogin() {
        checkSession(true)
    }

    override fun databaseHandler(roomResult: RoomResult) {
        TODO("Not yet implemented")
    }

    /**
     * Stages are compared case-insensitively and the first matching branch wins; a stage matching
     * no branch is ignored.
     */
    override fun apiHandler(requestStage: String, response: String?, apiStorage: ApiStorage?) {
        try {
            when {
                StringUtils.equalsIgnoreCase(Constant.REQUEST_STAGE_GET_SESSION, requestStage) -> {
                    // A session reply that cannot be parsed becomes null here and takes the
                    // noSession path instead of the error screen; a null reply also gives null
                    // from Gson.
                    val respSession: ResponseSession? = try {
                        Gson().fromJson(response, ResponseSession::class.java)
                    } catch (e: Exception) {
                        null
                    }
                    if (respSession != null) {
                        if (respSession.success) {
                            storeSession(respSession)
                            // The session is stored first, so the local histories and the history
                            // request that follow can use it.
                            MangaPageHistoryUtil.loadLocalHistories(getSharedPreferences(Constant.PREF_SESSION, Constant.PREF_MODE))
                            callMangaPageHistory()
                        } else {
                            noSession()
                        }
                    } else {
                        noSession()
                    }
                }
                StringUtils.equalsIgnoreCase(requestStage, Constant.REQUEST_STAGE_REQUEST_GUEST_CODE) -> {
                    // The declared type is non-null, so a null reply, for which Gson returns null,
                    // makes Kotlin's null check throw; for example, response null goes to the
                    // outer catch and loadErrorActivity. Malformed JSON ends there the same way.
                    val respGuest: ResponseGuest = Gson().fromJson(response, ResponseGuest::class.java)
                    if (respGuest.success) {
                        val guestCode: String = respGuest.guestCode
                        SessionLoader.storeGuestCode(
                            getSharedPreferences(Constant.PREF_SESSION, Constant.PREF_MODE),
                            guestCode
                        )
                        // 22 is this build's version code (the manifest's), which validateMinVersion reads.
                        val requestGuestLogin = RequestGuestLogin(guestCode, 22)
                        callApi(
                            Constant.ENDPOINT_API_GUEST_LOGIN,
                            Constant.METHOD_POST,
                            Constant.REQUEST_STAGE_LOGIN_GUEST,
                            null,
                            requestGuestLogin,
                            null
                        )
                    } else {
                        // A reply without success does not store a code; it falls back to
                        // checkSession(false).
                        checkSession(false)
                    }
                }
                StringUtils.equalsIgnoreCase(requestStage, Constant.REQUEST_STAGE_LOGIN_GUEST) -> {
                    val respLogin: ResponseLogin = Gson().fromJson(response, ResponseLogin::class.java)
                    if (respLogin.success) {
                        val sharedPreferences: SharedPreferences = getSharedPreferences(Constant.PREF_SESSION, Constant.PREF_MODE)
                        // apply writes to disk later but updates the in-memory preferences at
                        // once, so the checkSession call below already sees the new session.
                        sharedPreferences.edit().putString(Constant.PARAM_LOGIN_SESSION, respLogin.session).apply()
                        checkSession(false)
                    } else {
                        // A failed guest login sends the user to login instead of retrying forever.
                        noSession()
                    }
                }
                StringUtils.equalsIgnoreCase(requestStage, Constant.REQUEST_STAGE_MAINTENANCE) -> {
                    val resp: ResponseMaintenance = Gson().fromJson(response, ResponseMaintenance::class.java)
                    // When success is false (server unreachable), the error screen is shown.
                    if (resp.success) {
                        checkMaintenance(resp)
                    } else {
                        loadErrorActivity()
                    }
                }

                StringUtils.equalsIgnoreCase(requestStage, Constant.REQUEST_STAGE_MANGA_PAGE_HISTORY) -> {
                    val resp: ResponseMangaPageHistory = Gson().fromJson(response, ResponseMangaPageHistory::class.java)
                    if (resp.success) {
                        // startHomeActivity calls finish, which does not stop this method, so the
                        // update call below still runs after HomeActivity is started.
                        storeMangaPageHistory(resp)
                    } else {
                        startHomeActivity()
                    }
                    // The history update runs whether or not the fetch succeeded.
                    callUpdateMangaPageHistory()
                }
            }
        } catch (e: Exception) {
            // A reply that cannot be read or stored stops the startup chain: the error screen offers a retry.
            loadErrorActivity()
        }
    }

    /**
     * The maintenance flag is checked before the version, so during maintenance no update prompt
     * is shown.
     */
    fun checkMaintenance(resp: ResponseMaintenance) {
        val maintenance: Maintenance = resp.data
        if (maintenance.is_maintenance) {
            startActivity(Intent(applicationContext, UnderMaintenanceActivity::class.java))
            finish()
        } else {
            // True means the installed version code is below min_version. The update link is
            // passed on and this activity closes.
            if (validateMinVersion(maintenance.min_version)) {
                val bundle = Bundle()
                bundle.putString(Constant.PARAM_URL_UPDATE, maintenance.app_update_link)
                val updateAppIntent = Intent(applicationContext, UpdateAppActivity::class.java)
                updateAppIntent.putExtras(bundle)
                startActivity(updateAppIntent)
                finish()
            } else {
                // This is the only branch that continues startup: after initComponent, remote
                // config is loaded with this activity as the receiver.
                initComponent()
                loadRemoteConfig(this)
            }
        }
    }

    override fun apiHandler(requestStage: String, response: InputStream?, apiStorage: ApiStorage?) {
        TODO("Not yet implemented")
    }

    // True when the server requires a newer version than this build's version code
    fun validateMinVersion(minVersion: Int): Boolean {
        // For example, with version code 22, minVersion 22 gives false and 23 gives true.
        return packageManager.getPackageInfo(packageName, 0).versionCode < minVersion
    }

    fun initComponent() {
    }

    /**
     * Only the RUNNABLE_RELOAD_REMOTE_CONFIG stage is handled. Any exception during the session
     * check it starts is caught and dropped here, so this path does not open the error screen.
     */
    override fun runnableHandler(requestStage: String, data: DataRunnable) {
        try {
            when {
                StringUtils.equalsIgnoreCase(Constant.RUNNABLE_RELOAD_REMOTE_CONFIG, requestStage) -> {
                    initLogin()
                }

            }
        } catch (e: Exception) {
        }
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

    private fun checkPermission() {
        if (ContextCompat.checkSelfPermission(
                applicationContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_DENIED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                RequestCode.WRITE_STORAGE_REQUEST
            )
            requirePermission = true
        }
    }

    /**
     * If the inherited store throws ParseException, startHomeActivity is skipped. In apiHandler
     * the update call is skipped too, and the outer catch opens the error screen.
     */
    @Throws(ParseException::class)
    override fun storeMangaPageHistory(resp: ResponseMangaPageHistory) {
        super.storeMangaPageHistory(resp)
        startHomeActivity()
    }

    fun startHomeActivity() {
        val intent: Intent = Intent(applicationContext, HomeActivity::class.java)
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        startActivity(intent)
        // Finishing removes this startup screen, so pressing back in HomeActivity does not return
        // to it.
        finish()
    }

    override fun loadMoreData() {
        TODO("Not yet implemented")
    }

    override fun refreshDownloadStatus(stage: String?, message: String?) {
        TODO("Not yet implemented")
    }

}
