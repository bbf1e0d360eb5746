/*
 * Starts the app as a new user against a local ApiServer. It checks that exactly one user is
 * registered, that the stored session is one the server knows, and that the top and recent tables
 * show titles the server offers. It then adds a reading position on the server and starts again.
 * The stored session must be reused with no new user or session, and the position must arrive in
 * MangaPageHistoryUtil.
 */
package com.bramelix.app.mobile.v3

import android.app.Activity
import android.widget.TableLayout
import android.widget.TextView
import com.bramelix.app.mobile.v3.start.AppHost
import com.bramelix.app.mobile.v3.util.Constant
import com.bramelix.app.mobile.v3.util.SessionLoader
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartupTest {
    private val server = AppHost.startServer()

    @After
    fun stop() = server.stop()

    @Test
    fun newUserReachesHomeAndAgainWithStoredSession() {
        com.bramelix.app.mobile.v3.util.MangaPageHistoryUtil.map.clear() // a new process starts with none
        val home = AppHost.startApp()
        val top = titles(home, R.id.tableTopView)
        val recent = titles(home, R.id.tableRecentUpload)
        assertTrue(top.isNotEmpty() && recent.isNotEmpty())
        // Every title shown must be among the first 100 of the server's latest list.
        assertTrue(titles(server).containsAll(top + recent))
        assertEquals(1, server.users.size)
        val session = SessionLoader.getSession(AppHost.context.getSharedPreferences(Constant.PREF_SESSION, Constant.PREF_MODE))
        // The session id the app stored must map on the server to the user it created.
        assertEquals(server.users[0], server.sessions[session])

        server.users[0].history[2] = com.google.gson.JsonParser.parseString(
            "{\"manga_id\":2,\"page_id\":5,\"history_time\":\"2024-01-02 10:00:00\"}").asJsonObject
        AppHost.startApp()
        // The second start must not register another user.
        assertEquals(1, server.users.size)
        assertEquals(1, server.sessions.size)
        // The position added on the server, page 5 of manga 2, is now in the app's history map.
        assertEquals(5L, com.bramelix.app.mobile.v3.util.MangaPageHistoryUtil.getHistory(2)?.page_id)
    }

    private fun titles(home: Activity, table: Int): List<String> {
        val out = mutableListOf<String>()
        fun walk(v: android.view.View) {
            if (v is TextView && v.id == R.id.txtCategoryTitle) out += v.text.toString()
            if (v is android.view.ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(home.findViewById<TableLayout>(table))
        return out
    }

    private fun titles(server: server.ApiServer): List<String> {
        val body = java.net.URL(server.url + "/api/home/manga/latest?adult_filter=0&start=0&size=100").readText()
        return com.google.gson.JsonParser.parseString(body).asJsonObject["data"].asJsonArray.map { it.asJsonObject["title"].asString }
    }
}
