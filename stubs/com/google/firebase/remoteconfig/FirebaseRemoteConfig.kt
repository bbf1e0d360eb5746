// Stand-in for Firebase Remote Config: serves the parameters from stubs/remote_config.properties
// (under the working directory, or the project.basedir system property); each key can be overridden
// by the system property remote_config.<key>. Fetch and activate always succeed.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.File
import java.util.Properties

class FirebaseRemoteConfig private constructor() {

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void?> = Tasks.forResult(null)

    fun fetchAndActivate(): Task<Boolean> = Tasks.forResult(true)

    fun getString(key: String): String = value(key) ?: ""

    fun getLong(key: String): Long = value(key)?.trim()?.toLongOrNull() ?: 0L

    fun getBoolean(key: String): Boolean = value(key)?.trim().equals("true", ignoreCase = true)

    private fun value(key: String): String? {
        System.getProperty("remote_config.$key")?.let { return it }
        val file = File(System.getProperty("project.basedir", "."), "stubs/remote_config.properties")
        if (!file.isFile) return null
        return Properties().apply { file.reader().use { load(it) } }.getProperty(key)
    }

    companion object {
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }
}

class FirebaseRemoteConfigSettings private constructor(val minimumFetchIntervalInSeconds: Long) {
    class Builder {
        var minimumFetchIntervalInSeconds: Long = 43200

        fun build(): FirebaseRemoteConfigSettings = FirebaseRemoteConfigSettings(minimumFetchIntervalInSeconds)
    }
}
