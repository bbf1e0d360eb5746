/*
 * Shows the current download folder and lets the user replace it with the system folder picker.
 * onCreate sets the theme, inflates the layout and calls initComponent. initComponent binds the
 * button and label, fills the label once, and makes the button open launcherStorage. When a folder
 * is picked, the launcher callback keeps access to it, saves its URI string in the settings
 * preferences and calls showStoragePath again, so the label is refreshed from the saved value that
 * loadConfig reads back.
 */
package com.bramelix.app.mobile.v3.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts

import com.bramelix.app.mobile.v3.R
import com.bramelix.app.mobile.v3.bean.ApiStorage
import com.bramelix.app.mobile.v3.bean.DataRunnable
import com.bramelix.app.mobile.v3.bean.RoomResult
import com.bramelix.app.mobile.v3.util.Constant

import java.io.InputStream

/**
 * Hosts SettingsFragment (declared in the layout) and lets the user pick the storage folder that
 * downloads are written to.
 */
class SettingActivity : BaseActivity() {
    private lateinit var btnStoragePath: Button
    private lateinit var txtStoragePath: TextView

    // The picked tree is kept with a persisted permission and stored under PARAM_STORAGE_PATH.
    private val launcherStorage = registerForActivityResult(ActivityResultContracts.OpenDocumentTree()) { uri: Uri? ->
        if (uri != null) {
            // A null uri means the picker was cancelled, and the saved folder and the label then
            // stay as they were. Persisting both the read and the write grant keeps access to the
            // folder after the app restarts.
            contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            getSharedPreferences(Constant.PREF_SETTINGS, Constant.PREF_MODE).edit().putString(Constant.PARAM_STORAGE_PATH, uri.toString()).apply()
            showStoragePath()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate and setContentView so that the layout inflates
        // with it.
        setTheme()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        applyTheme()
        initComponent()
    }

    fun initComponent() {
        btnStoragePath = findViewById(R.id.btnStoragePath)
        txtStoragePath = findViewById(R.id.txtStoragePath)

        showStoragePath()

        btnStoragePath.setOnClickListener {
            // Passing null opens the picker without a preset starting folder.
            launcherStorage.launch(null)
        }
    }

    fun showStoragePath() {
        txtStoragePath.text = loadConfig().storagePath?.let { Uri.parse(it).path }
    }

    override fun databaseHandler(roomResult: RoomResult) {
        TODO("Not yet implemented")
    }

    override fun runnableHandler(requestStage: String, data: DataRunnable) {
        TODO("Not yet implemented")
    }

    override fun apiHandler(requestStage: String, response: String?, apiStorage: ApiStorage?) {
        TODO("Not yet implemented")
    }

    override fun apiHandler(requestStage: String, response: InputStream?, apiStorage: ApiStorage?) {
        TODO("Not yet implemented")
    }

    override fun loadMoreData() {
        TODO("Not yet implemented")
    }

    override fun toFirstPage() {
        TODO("Not yet implemented")
    }

    override fun toLastPage() {
        TODO("Not yet implemented")
    }

    override fun toNextPage() {
        TODO("Not yet implemented")
    }

    override fun toPrevPage() {
        TODO("Not yet implemented")
    }

    override fun addPage() {
        TODO("Not yet implemented")
    }

    override fun refreshDownloadStatus(stage: String?, message: String?) {
        TODO("Not yet implemented")
    }
}
