/*
 * Keeps app settings in SharedPreferences, fed from two sources. loadRemoteConfig copies the API
 * URL, timeouts and ad switch from Firebase Remote Config into the preferences, and signals the
 * activity once fetchAndActivate succeeds. loadLocalConfig reads stored values back into a Config,
 * and storeLocalConfig writes the user-chosen ones. Callers reading PARAM_API_URL or the timeouts
 * see remote values only after a success listener has run.
 */
package com.bramelix.app.mobile.v3.util

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.bramelix.app.mobile.v3.activity.BaseActivity
import com.bramelix.app.mobile.v3.bean.Config
import com.bramelix.app.mobile.v3.bean.DataRunnable

class ConfigLoader(
        var pref: SharedPreferences,
        var remoteConfig: FirebaseRemoteConfig?,
        var baseContext: Context,
        var handler: Handler?
) {

    fun loadRemoteConfig(baseActivity: BaseActivity?) {
        val configSettings = remoteConfigSettings{
            // Fetch results are cached for 60 seconds, so a fetchAndActivate within that window
            // reuses them.
            minimumFetchIntervalInSeconds = 60
        }
        remoteConfig?.let { remote ->
            remote.setConfigSettingsAsync(configSettings).addOnSuccessListener {
                val apiUrl = remote.getString(Constant.PARAM_API_URL)
                pref.edit().putString(Constant.PARAM_API_URL, apiUrl).apply()

                val connectTimeout = remote.getLong(Constant.PARAM_CONNECT_TIMEOUT)
                pref.edit().putLong(Constant.PARAM_CONNECT_TIMEOUT, connectTimeout).apply()

                val readTimeout = remote.getLong(Constant.PARAM_READ_TIMEOUT)
                pref.edit().putLong(Constant.PARAM_READ_TIMEOUT, readTimeout).apply()

                val writeTimeout = remote.getLong(Constant.PARAM_WRITE_TIMEOUT)
                pref.edit().putLong(Constant.PARAM_WRITE_TIMEOUT, writeTimeout).apply()

                val enableAds = remote.getBoolean(Constant.PARAM_FIREBASE_ENABLE_ADS)
                pref.edit().putBoolean(Constant.PARAM_FIREBASE_ENABLE_ADS, enableAds).apply()
            }

            // The fetched values are copied again after activation.
            remote.fetchAndActivate().addOnSuccessListener {
                val apiUrl = remote.getString(Constant.PARAM_API_URL)
                pref.edit().putString(Constant.PARAM_API_URL, apiUrl).apply()

                // Same keys as the first listener, written through one editor so they land
                // together.
                pref.edit().putLong(Constant.PARAM_CONNECT_TIMEOUT, remote.getLong(Constant.PARAM_CONNECT_TIMEOUT))
                    .putLong(Constant.PARAM_READ_TIMEOUT, remote.getLong(Constant.PARAM_READ_TIMEOUT))
                    .putLong(Constant.PARAM_WRITE_TIMEOUT, remote.getLong(Constant.PARAM_WRITE_TIMEOUT))
                    .putBoolean(Constant.PARAM_FIREBASE_ENABLE_ADS, remote.getBoolean(Constant.PARAM_FIREBASE_ENABLE_ADS)).apply()

                handler?.post {
                }
                // The reload signal goes to the activity on its UI thread. With a null activity
                // the preferences are still updated, but nothing is told.
                baseActivity?.runOnUiThread{
                    baseActivity.runnableHandler(Constant.RUNNABLE_RELOAD_REMOTE_CONFIG, DataRunnable())
                }
            }
        }
    }

    fun loadLocalConfig(): Config {
        var disableAds = Constant.DEFAULT_DISABLE_ADS
        // The remote switch wins. When PARAM_FIREBASE_ENABLE_ADS is false, the else branch yields
        // !false = true, so ads are disabled whatever the user chose. When it is true or was never
        // fetched, the user's PARAM_DISABLE_ADS decides.
        if(pref.getBoolean(Constant.PARAM_FIREBASE_ENABLE_ADS, true)){
            disableAds = pref.getBoolean(Constant.PARAM_DISABLE_ADS, Constant.DEFAULT_DISABLE_ADS)
        }else{
            disableAds = !pref.getBoolean(Constant.PARAM_FIREBASE_ENABLE_ADS, true)
        }

        val autoDownload = pref.getBoolean(Constant.PARAM_AUTO_DOWNLOAD, Constant.DEFAULT_AUTO_DOWNLOAD)

        val adultFilter = pref.getBoolean(Constant.PARAM_ADULT_FILTER, Constant.DEFAULT_ADULT_FILTER)

        // Theme is stored as its name; EnumUtil.getThemeByName can map it back.
        val theme = pref.getString(Constant.PARAM_THEME, Constant.DEFAULT_THEME)

        val storagePath = pref.getString(Constant.PARAM_STORAGE_PATH, Constant.DEFAULT_STORAGE_PATH)

        return Config(disableAds = disableAds, autoDownload = autoDownload, adultFilter = adultFilter, theme = theme, storagePath = storagePath)
    }

    /**
     * Writes only the user-set keys; PARAM_DISABLE_ADS here matters only while the remote switch
     * allows ads. apply() updates the in-memory values at once, so an immediate loadLocalConfig
     * already sees them.
     */
    fun storeLocalConfig(adultFilter: Boolean, disableAds: Boolean, autoDownload: Boolean, theme: String, storagePath: String) {
        pref.edit().putBoolean(Constant.PARAM_ADULT_FILTER, adultFilter).apply()
        pref.edit().putBoolean(Constant.PARAM_DISABLE_ADS, disableAds).apply()
        pref.edit().putBoolean(Constant.PARAM_AUTO_DOWNLOAD, autoDownload).apply()
        pref.edit().putString(Constant.PARAM_THEME, theme).apply()
        pref.edit().putString(Constant.PARAM_STORAGE_PATH, storagePath).apply()
    }

}
