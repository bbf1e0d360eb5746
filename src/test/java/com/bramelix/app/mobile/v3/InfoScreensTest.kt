/*
 * Drives the app's start-up and information screens under Robolectric against a local ApiServer
 * whose maintenance record each test edits before launch. Most tests start MainActivity through
 * startup, which runs the activity chain until a predicate picks the screen to stop at. They then
 * click views and read the intent each click started. Link checks compare the started ACTION_VIEW
 * intent's data with the matching field of server.maintenance, so the expected URLs come from the
 * server's own state. One test replaces the server mid-run, and the @After method stops whichever
 * server is current.
 */
package com.bramelix.app.mobile.v3

import android.app.Activity
import android.content.Intent
import android.util.Base64
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.bramelix.app.mobile.v3.activity.AboutActivity
import com.bramelix.app.mobile.v3.activity.ErrorActivity
import com.bramelix.app.mobile.v3.activity.HomeActivity
import com.bramelix.app.mobile.v3.activity.LoginActivity
import com.bramelix.app.mobile.v3.activity.MainActivity
import com.bramelix.app.mobile.v3.activity.PolicyActivity
import com.bramelix.app.mobile.v3.activity.TocActivity
import com.bramelix.app.mobile.v3.activity.UnderMaintenanceActivity
import com.bramelix.app.mobile.v3.activity.UpdateAppActivity
import com.bramelix.app.mobile.v3.activity.VersionActivity
import com.bramelix.app.mobile.v3.start.AppHost
import com.google.android.material.navigation.NavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.ApiServer

@RunWith(RobolectricTestRunner::class)
class InfoScreensTest {
    /**
     * A var because errorScreenReturnStartsMainAgain swaps in a new ApiServer on the same port.
     */
    private var server = AppHost.startServer()

    @After
    fun stop() = server.stop()

    @Test
    fun underMaintenanceStopsStartup() {
        // Maintenance is switched on before launch, so the first answer startup gets already
        // reports the app as down.
        server.maintenance.is_maintenance = true
        val last = startup { it is UnderMaintenanceActivity }
        assertTrue(last is UnderMaintenanceActivity)
        // After half a second of idling nothing further has been started and no user was ever
        // created on the server, so the maintenance screen ends the flow.
        AppHost.idleFor(500)
        assertNull(AppHost.nextStarted())
        assertTrue(server.users.isEmpty())
    }

    @Test
    fun updateRequiredOpensUpdateLink() {
        // Raising the minimum to 23 sends startup to the update screen; once the installed
        // versionCode is set to 23 below, the same startup passes on to a loaded Home.
        server.maintenance.min_version = 23
        val update = startup { it is UpdateAppActivity }
        assertTrue(update is UpdateAppActivity)
        assertView(click(update, R.id.btnOpenStore), server.maintenance.app_update_link)
        // A fresh UpdateAppActivity launched directly, outside the startup path, starts nothing
        // when its store button is tapped.
        assertNull(click(AppHost.launch(UpdateAppActivity::class.java), R.id.btnOpenStore))

        shadowOf(AppHost.context.packageManager).getInternalMutablePackageInfo(AppHost.context.packageName).versionCode = 23
        assertTrue(startup { it is HomeActivity && AppHost.homeLoaded(it) } is HomeActivity)
    }

    @Test
    fun errorScreenReturnStartsMainAgain() {
        // The port is read before stopping so the replacement server listens at the same URL the
        // app already holds.
        val port = java.net.URI(server.url).port
        server.stop()
        val error = startup { it is ErrorActivity }
        assertTrue(error is ErrorActivity)
        // The server comes back only after the error screen is up, so it is the retry from
        // btnReturn that finds it running.
        server = ApiServer(port).start()
        error.findViewById<View>(R.id.btnReturn).performClick()
        assertTrue(error.isFinishing)
        val main = AppHost.nextStarted()
        assertEquals(MainActivity::class.java.name, main?.component?.className)
        // The intent the error screen started is relaunched by hand, and the run must end on a
        // Home whose data has loaded.
        val last = AppHost.run(AppHost.launch(MainActivity::class.java, main!!)) { it is HomeActivity && AppHost.homeLoaded(it) }.last()
        assertTrue(last is HomeActivity)
    }

    @Test
    fun unreadableAnswerShowsErrorScreen() {
        // The SignInPage runs only for this startup and is stopped in finally, so a failed
        // assertion does not leave it running.
        val page = SignInPage.start()
        try {
            assertTrue(startup { it is ErrorActivity } is ErrorActivity)
        } finally {
            page.stop(0)
        }
    }

    @Test
    fun aboutShowsVersionAndOpensEachLink() {
        val about = fromDrawer(R.id.nav_about, AboutActivity::class.java)
        // The label is the version string resource, a space and 22, the version the test
        // environment reports.
        assertEquals(about.getString(R.string.label_version) + " 22", about.findViewById<TextView>(R.id.txtVersion).text.toString())
        // The test treats the website row getting a click listener as the sign that the link rows
        // are wired before any of them is clicked.
        assertTrue(AppHost.idleUntil { about.findViewById<View>(R.id.layoutWebsite).hasOnClickListeners() })
        val m = server.maintenance
        // Each row id is paired with the maintenance field it must open; a mismatch fails
        // assertView for that row.
        mapOf(R.id.layoutDiscord to m.link_discord, R.id.layoutFacebook to m.link_facebook, R.id.layoutInstagram to m.link_instagram,
            R.id.layoutTiktok to m.link_tiktok, R.id.layoutTwitter to m.link_twitter, R.id.layoutWebsite to m.link_website)
            .forEach { (id, link) -> assertView(click(about, id), link) }
    }

    @Test
    fun versionShowsCongratulationOrUpdateButtons() {
        val same = fromDrawer(R.id.nav_version, VersionActivity::class.java)
        // Installed and latest are both 22 here, so the congratulation text shows and the update
        // button stays gone.
        assertTrue(AppHost.idleUntil { same.findViewById<View>(R.id.txtCongratulation).visibility == View.VISIBLE })
        assertEquals("22", same.findViewById<TextView>(R.id.txtInstalled).text.toString())
        assertEquals("22", same.findViewById<TextView>(R.id.txtLatest).text.toString())
        assertEquals(View.GONE, same.findViewById<View>(R.id.btnUpdate).visibility)

        // With latest at 23 against an installed 22, a new screen must show the update buttons
        // instead: btnUpdate opens the store link and btnUpdateWeb the website.
        server.maintenance.latest_version = "23"
        val other = AppHost.launch(VersionActivity::class.java)
        assertTrue(AppHost.idleUntil { other.findViewById<TextView>(R.id.txtLatest).text.toString() == "23" })
        assertEquals(View.VISIBLE, other.findViewById<View>(R.id.btnUpdate).visibility)
        assertEquals(View.GONE, other.findViewById<View>(R.id.txtCongratulation).visibility)
        assertView(click(other, R.id.btnUpdate), server.maintenance.app_update_link)
        assertView(click(other, R.id.btnUpdateWeb), server.maintenance.link_website)

        // Setting the installed versionName to 23 makes installed equal to latest again, so a
        // third screen goes back to the congratulation.
        shadowOf(AppHost.context.packageManager).getInternalMutablePackageInfo(AppHost.context.packageName).versionName = "23"
        val updated = AppHost.launch(VersionActivity::class.java)
        assertTrue(AppHost.idleUntil { updated.findViewById<View>(R.id.txtCongratulation).visibility == View.VISIBLE })
        assertEquals("23", updated.findViewById<TextView>(R.id.txtInstalled).text.toString())
    }

    @Test
    fun termsAndPolicyShowServerTextsAndClose() {
        val login = AppHost.launch(LoginActivity::class.java)
        // mapOf keeps insertion order, so index i in the loop below picks the path for the same
        // screen (0 is terms, 1 is policy); reordering only one of the two lists breaks the
        // pairing.
        val texts = mapOf("/api/toc" to "toc", "/api/policy" to "policy")
        listOf(Triple(R.id.txtToc, TocActivity::class.java, R.id.webViewToc), Triple(R.id.txtPolicy, PolicyActivity::class.java, R.id.webViewPolicy))
            .forEachIndexed { i, (link, cls, web) ->
                val screen = AppHost.follow(click(login, link), cls)!!
                val view = screen.findViewById<WebView>(web)
                // lastLoadData stays null until the screen has called loadData, which happens
                // after its server call answers.
                assertTrue(AppHost.idleUntil { shadowOf(view).lastLoadData != null })
                val path = texts.keys.elementAt(i)
                // The expected text is fetched straight from the server and read from the JSON
                // field named by the map, e.g. "/api/toc" gives the field "toc".
                val expected = com.google.gson.JsonParser.parseString(java.net.URL(server.url + path).readText()).asJsonObject[texts[path]].asString
                // The screen passes its HTML Base64-encoded, so the data the shadow recorded is
                // decoded before comparing.
                assertEquals(expected, String(Base64.decode(shadowOf(view).lastLoadData.data, Base64.DEFAULT)))
                assertEquals("text/html; charset=utf-8", shadowOf(view).lastLoadData.mimeType)
                screen.findViewById<View>(R.id.btnClose).performClick()
                assertTrue(screen.isFinishing)
            }
    }

    /**
     * Gives startup up to 20000 ms and returns the last activity the run reached, which the caller
     * checks against the screen it waited for.
     */
    private fun startup(done: (Activity) -> Boolean) = AppHost.run(AppHost.launch(MainActivity::class.java), 20000, done).last()

    /**
     * Opens Home through startApp, fires the drawer item's menu action and follows the started
     * intent into an activity of cls; the !! fails the test if none was started.
     */
    private fun <T : Activity> fromDrawer(item: Int, cls: Class<T>): T {
        val home = AppHost.startApp()
        home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
        return AppHost.follow(AppHost.nextStarted(), cls)!!
    }

    /**
     * Returns the intent the click started, or null when nothing was started.
     */
    private fun click(screen: Activity, id: Int): Intent? {
        screen.findViewById<View>(id).performClick()
        return AppHost.nextStarted()
    }

    /**
     * A null intent fails on the action check, since null never equals ACTION_VIEW; the data is
     * compared as a string.
     */
    private fun assertView(intent: Intent?, link: String) {
        assertEquals(Intent.ACTION_VIEW, intent?.action)
        assertEquals(link, intent?.data.toString())
    }
}
