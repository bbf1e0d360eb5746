package com.bramelix.app.mobile.v3.start

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import com.bramelix.app.mobile.v3.util.Constant
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.ApiServer
import server.User
import android.widget.EditText
import android.widget.TableLayout
import com.bramelix.app.mobile.v3.R
import com.bramelix.app.mobile.v3.activity.HomeActivity
import com.bramelix.app.mobile.v3.activity.LoginEmailActivity
import com.bramelix.app.mobile.v3.activity.MainActivity
import com.android.externalstorage.standin.StorageProvider
import android.net.Uri
import android.provider.DocumentsContract
import java.io.File

/**
 * The host's part of a run in Robolectric, shared by the start and the tests: the replacement server
 * on this machine, the app's `api_url` setting and the Remote Config stand-in pointed at it, and the
 * activities the app starts, launched as Android would.
 */
object AppHost {
    val context: Context get() = RuntimeEnvironment.getApplication()

    fun startServer(dataDir: String = "stubs/server"): ApiServer {
        val server = ApiServer(0, dataDir).start()
        System.setProperty("remote_config.api_url", server.url)
        context.getSharedPreferences(Constant.PREF_SETTINGS, Constant.PREF_MODE).edit()
            .putString(Constant.PARAM_API_URL, server.url).commit()
        return server
    }

    /** A copy of the server's data with more manga added by [addManga]; its folder, for [startServer]. */
    fun catalogWith(addManga: (com.google.gson.JsonArray) -> Unit): String {
        val dir = java.nio.file.Files.createTempDirectory("catalog").toFile()
        File("stubs/server").listFiles { f -> f.name.endsWith(".png") }!!.forEach { it.copyTo(File(dir, it.name)) }
        val catalog = com.google.gson.JsonParser.parseString(File("stubs/server/catalog.json").readText()).asJsonObject
        addManga(catalog["manga"].asJsonArray)
        File(dir, "catalog.json").writeText(catalog.toString())
        return dir.path
    }

    /** Registers the storage provider stand-in over [root]; returns the tree a user would pick. */
    fun registerStorage(root: File): Uri {
        StorageProvider.rootDir = root
        Robolectric.buildContentProvider(StorageProvider::class.java).create(StorageProvider.AUTHORITY)
        return DocumentsContract.buildTreeDocumentUri(StorageProvider.AUTHORITY, StorageProvider.ROOT_ID)
    }

    fun <T : Activity> launch(cls: Class<T>, intent: Intent = Intent(context, cls)): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    /** Runs the main looper until [done] holds (the app's network answers arrive on other threads). */
    fun idleUntil(timeoutMs: Long = 10000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }

    fun idleFor(ms: Long) { idleUntil(ms) { false } }

    /** The next activity the app asked to start, launched, or null when it started none. */
    fun <T : Activity> follow(started: Intent?, cls: Class<T>): T? =
        started?.takeIf { it.component?.className == cls.name }?.let { launch(cls, it) }

    /**
     * Runs the app from [first] as Android would: each activity it starts is launched in turn, until
     * [done] holds for the current one or no other is started. Returns the screens passed.
     */
    fun run(first: Activity, timeoutMs: Long = 20000, done: (Activity) -> Boolean): List<Activity> {
        val screens = mutableListOf(first)
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end && !done(screens.last())) {
            shadowOf(Looper.getMainLooper()).idle()
            val next = nextStarted()
            val cls = next?.component?.className?.let { Class.forName(it) }
            if (cls != null && Activity::class.java.isAssignableFrom(cls)) {
                @Suppress("UNCHECKED_CAST")
                screens += launch(cls as Class<Activity>, next)
            } else Thread.sleep(20)
        }
        return screens
    }

    /** The app started from its launcher, run through its startup chain until Home shows its lists. */
    fun startApp(): HomeActivity =
        run(launch(MainActivity::class.java), 30000) { it is HomeActivity && homeLoaded(it) }.last() as HomeActivity

    fun homeLoaded(home: Activity) =
        (home.findViewById<TableLayout>(R.id.tableRecentUpload)?.childCount ?: 0) > 0

    /** A user the server knows, logged in through the app's own e-mail login screen; returns Home. */
    fun signIn(server: ApiServer, username: String = "reader", password: String = "secret1"): HomeActivity {
        server.users += User(server.users.size + 1, username, password, "$username@example.com")
        val login = launch(LoginEmailActivity::class.java)
        login.findViewById<EditText>(R.id.inputUsername).setText(username)
        login.findViewById<EditText>(R.id.inputPassword).setText(password)
        login.findViewById<android.view.View>(R.id.btnLogin).performClick()
        return run(login) { it is HomeActivity && homeLoaded(it) }.last() as HomeActivity
    }

    fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /** Saves a PNG of what [activity] shows (needs Robolectric's native graphics). */
    fun screenshot(activity: Activity, file: File) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
