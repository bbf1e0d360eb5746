/*
 * Checks Home through the whole app against the stub server. It covers the top-viewed and
 * recent-upload tables with their covers, and drawer items that switch fragments or start
 * activities. It also covers the guest and signed-in drawer header, where the avatar leads, and
 * the action bar's search and premium items. Fragment destinations are read from the navigation
 * controller of the home host fragment, and started activities from AppHost.nextStarted. drain()
 * empties the pending starts first, so the next nextStarted returns what the following tap caused.
 */
package com.bramelix.app.mobile.v3

import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.core.view.children
import androidx.navigation.findNavController
import com.bramelix.app.mobile.v3.activity.AboutActivity
import com.bramelix.app.mobile.v3.activity.HomeActivity
import com.bramelix.app.mobile.v3.activity.LoginActivity
import com.bramelix.app.mobile.v3.activity.MangaActivity
import com.bramelix.app.mobile.v3.activity.SettingActivity
import com.bramelix.app.mobile.v3.activity.VersionActivity
import com.bramelix.app.mobile.v3.start.AppHost
import com.google.android.material.navigation.NavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val server = AppHost.startServer()

    @After
    fun stop() = server.stop()

    @Test
    fun homeListsShowTitlesAndCoversAndOpenTheManga() {
        val home = AppHost.startApp()
        val top = home.findViewById<TableLayout>(R.id.tableTopView)
        val recent = home.findViewById<TableLayout>(R.id.tableRecentUpload)
        // The wait lasts until every cell of the top table shows a decoded bitmap cover.
        assertTrue(AppHost.idleUntil { entries(top).all { (it.findViewById<ImageView>(R.id.imgCover).drawable is BitmapDrawable) } })
        assertEquals(listOf("Iron Harbor", "Lunch Break Heroes", "Garden of Letters"), entries(top).map { title(it) })
        // Both tables show the same three titles, but in different orders.
        assertEquals(listOf("Lunch Break Heroes", "Iron Harbor", "Garden of Letters"), entries(recent).map { title(it) })
        val label = home.findViewById<ViewGroup>(R.id.layoutHome).children.first { it is TextView }
        // The first label in the home layout must start at or below the toolbar's bottom edge, so
        // the toolbar does not cover it.
        assertTrue(screenY(label) >= screenY(home.findViewById(R.id.toolbar)) + home.findViewById<View>(R.id.toolbar).height)

        drain()
        entries(recent)[0].performClick()
        val manga = AppHost.follow(AppHost.nextStarted(), MangaActivity::class.java)!!
        // The manga screen shows its title in a view with the id txtCategoryTitle.
        assertTrue(AppHost.idleUntil { manga.findViewById<TextView>(R.id.txtCategoryTitle)?.text == "Lunch Break Heroes" })
    }

    @Test
    fun drawerOpensScreensAndShowsGuestHeader() {
        val home = AppHost.startApp()
        val nav = home.findViewById<NavigationView>(R.id.nav_view)
        assertEquals(home.getString(R.string.label_welcome), username(nav))
        assertTrue(nav.menu.findItem(R.id.nav_login).isVisible)
        assertFalse(nav.menu.findItem(R.id.nav_logout).isVisible)

        // For these items, each fragment destination's id equals its menu item id.
        for (id in listOf(R.id.nav_category, R.id.nav_home, R.id.nav_downloaded, R.id.nav_history, R.id.nav_favourite)) {
            nav.menu.performIdentifierAction(id, 0)
            assertTrue(AppHost.idleUntil { destination(home) == id })
        }
        drain()
        // These items start activities instead of switching fragments, so each one is followed
        // through nextStarted.
        for ((id, cls) in listOf(R.id.nav_settings to SettingActivity::class.java, R.id.nav_login to LoginActivity::class.java,
                R.id.nav_about to AboutActivity::class.java, R.id.nav_version to VersionActivity::class.java)) {
            nav.menu.performIdentifierAction(id, 0)
            assertEquals(cls.name, AppHost.follow(AppHost.nextStarted(), cls)?.javaClass?.name)
        }
    }

    @Test
    fun userHeaderShowsNameAndAvatarFromServerAndLogout() {
        AppHost.signIn(server)
        val png = File("stubs/server/cover-blue.png").readBytes()
        // The server user's picture is a map carrying the Base64 of the blue cover PNG, which the
        // header must decode into the avatar.
        server.users.first { it.username == "reader" }.picture =
            mapOf("filename" to "me.png", "extension" to "png", "content" to Base64.getEncoder().encodeToString(png))
        val home = AppHost.launch(HomeActivity::class.java)
        val nav = home.findViewById<NavigationView>(R.id.nav_view)
        val avatar = nav.getHeaderView(0).findViewById<ImageView>(R.id.imgUser)
        val bitmap = BitmapFactory.decodeByteArray(png, 0, png.size)
        // The launcher icon shown before the avatar arrives is a bitmap too, so wait on the avatar's own width.
        assertTrue(AppHost.idleUntil { username(nav) == "reader" && (avatar.drawable as? BitmapDrawable)?.bitmap?.width == bitmap.width })
        assertTrue(nav.menu.findItem(R.id.nav_logout).isVisible)
        assertFalse(nav.menu.findItem(R.id.nav_login).isVisible)
    }

    @Test
    fun avatarTakesGuestToLoginAndUserToProfileFromAnyScreen() {
        val guestHome = AppHost.startApp()
        drain()
        // The avatar's click listener may be attached after start, so the tap waits for it.
        assertTrue(AppHost.idleUntil { avatar(guestHome).hasOnClickListeners() })
        avatar(guestHome).performClick()
        assertEquals(LoginActivity::class.java.name, AppHost.nextStarted()?.component?.className)

        val home = AppHost.signIn(server)
        val nav = home.findViewById<NavigationView>(R.id.nav_view)
        // Navigating to Favourite first means the avatar is tapped from a screen other than Home,
        // and it must still lead to the profile.
        nav.menu.performIdentifierAction(R.id.nav_favourite, 0)
        assertTrue(AppHost.idleUntil { destination(home) == R.id.nav_favourite })
        assertTrue(AppHost.idleUntil { username(nav) == "reader" })
        avatar(home).performClick()
        assertTrue(AppHost.idleUntil { destination(home) == R.id.nav_profile })
    }

    @Test
    fun actionBarOpensSearchAndPremium() {
        val home = AppHost.startApp()
        shadowOf(home).clickMenuItem(R.id.action_search)
        assertTrue(AppHost.idleUntil { destination(home) == R.id.nav_search })
        shadowOf(home).clickMenuItem(R.id.action_premium)
        assertTrue(AppHost.idleUntil { destination(home) == R.id.nav_premium })
    }

    private fun entries(table: TableLayout) =
        (0 until table.childCount).flatMap { r -> (table.getChildAt(r) as TableRow).let { row -> (0 until row.childCount).map { row.getChildAt(it) } } }

    private fun title(entry: android.view.View) = entry.findViewById<TextView>(R.id.txtCategoryTitle).text.toString()

    private fun username(nav: NavigationView) = nav.getHeaderView(0).findViewById<TextView>(R.id.txtUsername).text.toString()

    private fun avatar(home: HomeActivity) = home.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0).findViewById<ImageView>(R.id.imgUser)

    private fun destination(home: HomeActivity) = home.findNavController(R.id.nav_host_fragment_content_home).currentDestination?.id

    /**
     * Returns the view's y position on screen, element 1 of getLocationOnScreen.
     */
    private fun screenY(v: View) = IntArray(2).also { v.getLocationOnScreen(it) }[1]

    /**
     * Consumes queued start intents until nextStarted returns null.
     */
    private fun drain() { while (AppHost.nextStarted() != null) Unit }
}
