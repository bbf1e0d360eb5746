/*
 * Checks the settings screen under Robolectric. Without a subscription its switches are locked and
 * nothing is saved; with one, switches, theme and storage folder survive reopening, and the adult
 * filter, auto-download and theme reach other screens. Tests reach settings through openSettings,
 * which fires the drawer's settings item and follows the started intent. subscribed signs in,
 * grants the subscription on the server and waits until the app's session holds it. The storage
 * folder is a fresh TemporaryFolder returned as the folder picker's result. primaryColor reads
 * colorPrimary from a newly launched HomeActivity.
 */
package com.bramelix.app.mobile.v3

import android.app.Activity
import android.content.Intent
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.Switch
import android.widget.TextView
import com.bramelix.app.mobile.v3.activity.HomeActivity
import com.bramelix.app.mobile.v3.activity.MangaActivity
import com.bramelix.app.mobile.v3.activity.SettingActivity
import com.bramelix.app.mobile.v3.enums.Theme
import com.bramelix.app.mobile.v3.start.AppHost
import com.bramelix.app.mobile.v3.util.SessionLoader
import com.google.android.material.navigation.NavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule val tmp = TemporaryFolder()
    private val server = AppHost.startServer()

    @After fun stop() = server.stop()

    @Test
    fun withoutSubscriptionTheSwitchesAreDisabledAndNothingIsSaved() {
        val settings = openSettings(AppHost.signIn(server))
        listOf(R.id.switchAdultFilter, R.id.switchAds, R.id.switchAutoDownload)
            .forEach { assertFalse(settings.findViewById<Switch>(it).isEnabled) }
        chooseTheme(settings, Theme.DARK)
        // Choosing DARK has no effect here: a newly launched home screen still resolves the light
        // color.
        assertEquals(light, primaryColor(AppHost.launch(HomeActivity::class.java)))
        assertTrue(AppHost.context.getSharedPreferences("settings", 0).all.keys.none { it in listOf("THEME", "ADULT_FILTER") })
    }

    @Test
    fun withSubscriptionTheSettingsAreSavedAndTheFolderKept() {
        val settings = openSettings(subscribed())
        val tree = AppHost.registerStorage(tmp.root)
        settings.findViewById<View>(R.id.btnStoragePath).performClick()
        // Answers the picker that the button started with RESULT_OK and the tree Uri, as the
        // system folder picker would.
        shadowOf(settings).receiveResult(shadowOf(settings).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(tree))
        val folder = settings.findViewById<TextView>(R.id.txtStoragePath).text.toString()
        // Each click toggles its switch. Expecting false, true, true after reopening implies the
        // adult filter starts on and the other two start off.
        listOf(R.id.switchAdultFilter, R.id.switchAds, R.id.switchAutoDownload).forEach { settings.findViewById<Switch>(it).performClick() }
        chooseTheme(settings, Theme.DARK)

        val again = AppHost.launch(SettingActivity::class.java)
        assertEquals(listOf(false, true, true), listOf(R.id.switchAdultFilter, R.id.switchAds, R.id.switchAutoDownload)
            .map { again.findViewById<Switch>(it).isChecked })
        assertEquals(Theme.DARK.name, again.findViewById<Spinner>(R.id.spinnerTheme).selectedItem)
        assertEquals(folder, again.findViewById<TextView>(R.id.txtStoragePath).text.toString())
        assertEquals(tree.path, folder)
    }

    @Test
    fun adultFilterChangesWhatTheListsGet() {
        val home = subscribed()
        assertFalse("Midnight Contract" in texts(home.window.decorView))
        openSettings(home).findViewById<Switch>(R.id.switchAdultFilter).performClick()
        val unfiltered = AppHost.launch(HomeActivity::class.java)
        assertTrue(AppHost.idleUntil { "Midnight Contract" in texts(unfiltered.window.decorView) })
    }

    @Test
    fun autoDownloadStoresAnOpenedMangaAndItsCover() {
        val home = subscribed()
        val settings = openSettings(home)
        settings.findViewById<View>(R.id.btnStoragePath).performClick()
        shadowOf(settings).receiveResult(shadowOf(settings).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().setData(AppHost.registerStorage(tmp.root)))
        settings.findViewById<Switch>(R.id.switchAutoDownload).performClick()

        generateSequence(find(home.window.decorView) { it is TextView && it.text == "Iron Harbor" }) { it.parent as? View }
            .first { it.hasOnClickListeners() }.performClick()
        val manga = AppHost.follow(AppHost.nextStarted(), MangaActivity::class.java)!!
        // The cover lands in a folder named after the manga's id, 1, under the picked storage
        // root.
        assertTrue(AppHost.idleUntil { File(tmp.root, "1/cover.jpg").length() > 0 })
        val database = manga.createDatabase()
        // The DAO call runs on its own thread, joined at once, so each check still answers
        // synchronously.
        assertTrue(AppHost.idleUntil { var row: Any? = null; thread { row = database.mangaDao().findById("1") }.join(); row != null })
        database.close()
    }

    @Test
    fun chosenThemeIsAppliedToTheScreens() {
        val settings = openSettings(subscribed())
        // AUTO is expected to resolve to the light color in this test configuration.
        for ((theme, color) in listOf(Theme.DARK to dark, Theme.LIGHT to light, Theme.AUTO to light)) {
            chooseTheme(settings, theme)
            assertEquals(theme.name, color, primaryColor(AppHost.launch(HomeActivity::class.java)))
        }
    }

    // Helpers

    private val light = 0xFF6200EE.toInt()
    /**
     * Both literals exceed Int.MAX_VALUE, so Kotlin types them as Long. toInt keeps the ARGB bits,
     * giving the negative Int that TypedValue.data holds.
     */
    private val dark = 0xFFBB86FC.toInt()

    /** Signs in, grants a subscription on the server and lets the app's own session refresh pick it up. */
    private fun subscribed(): HomeActivity {
        AppHost.signIn(server)
        PaidUser.grant(server, "reader")
        val home = AppHost.launch(HomeActivity::class.java)
        // Waits both for a subscription stored in the session preferences by the app's own refresh
        // and for a loaded home screen. It passes an explicit limit of 20000.
        assertTrue(AppHost.idleUntil(20000) {
            SessionLoader.retrieveUserSubscription(AppHost.context.getSharedPreferences("session", 0)) != null && AppHost.homeLoaded(home)
        })
        return home
    }

    private fun openSettings(home: HomeActivity): SettingActivity {
        // Fires the drawer's settings item as a tap would, without opening the drawer.
        home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_settings, 0)
        val settings = AppHost.follow(AppHost.nextStarted(), SettingActivity::class.java)!!
        AppHost.idleFor(100)
        return settings
    }

    private fun chooseTheme(settings: Activity, theme: Theme) {
        // Relies on the spinner's entries following Theme's declaration order.
        settings.findViewById<Spinner>(R.id.spinnerTheme).setSelection(theme.ordinal)
        AppHost.idleFor(100)
    }

    private fun primaryColor(activity: Activity): Int =
        TypedValue().also { activity.theme.resolveAttribute(R.attr.colorPrimary, it, true) }.data

    /**
     * Searches depth first in child order. The first match wins, and null comes back when none
     * matches.
     */
    private fun find(view: View, test: (View) -> Boolean): View? =
        if (test(view)) view else (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), test) } }

    private fun texts(view: View): List<String> =
        if (view is TextView) listOf(view.text.toString())
        else (view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { texts(g.getChildAt(it)) } } ?: emptyList()
}
