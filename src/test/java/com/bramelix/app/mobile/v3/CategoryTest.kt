/*
 * Drives the category screens through the whole app against a stub server that logs its requests,
 * on a w200dp screen. Each test opens Category from the navigation drawer, taps "Action" and
 * checks the titles in the detail list. The first test follows paged loading: it scrolls to the
 * end, scrolls back and taps a manga, then checks the intent that starts its screen. The second
 * test leaves for Premium and comes back with Back, then checks that the list, its item count and
 * the action bar title are unchanged. Every wait goes through AppHost.idleUntil, so each assertion
 * allows for asynchronous loading and image decoding.
 */
package com.bramelix.app.mobile.v3

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bramelix.app.mobile.v3.activity.MangaActivity
import com.bramelix.app.mobile.v3.activity.ui.category.CategoryDetailFragment
import com.bramelix.app.mobile.v3.activity.ui.category.CategoryFragment
import com.bramelix.app.mobile.v3.activity.ui.premium.PremiumFragment
import com.bramelix.app.mobile.v3.SearchScreens.current
import com.bramelix.app.mobile.v3.SearchScreens.entry
import com.bramelix.app.mobile.v3.SearchScreens.scrollToEnd
import com.bramelix.app.mobile.v3.SearchScreens.serverWithLogs
import com.bramelix.app.mobile.v3.SearchScreens.titles
import com.bramelix.app.mobile.v3.start.AppHost
import com.bramelix.app.mobile.v3.util.Constant
import com.google.android.material.navigation.NavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem

/** A narrow screen: one cover per row, so the app asks for 10 manga a page. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w200dp")
class CategoryTest {
    /**
     * JUnit builds a new test instance for each test method, so each test gets its own server, and
     * stop() shuts it down afterwards.
     */
    private val server = serverWithLogs()

    @After fun stop() = server.stop()

    @Test
    fun categoriesShowCoversAndOpenTheirMangaPagedOnScroll() {
        val home = AppHost.startApp()
        home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_category, 0)
        assertTrue(AppHost.idleUntil { current(home) is CategoryFragment })
        val grid = current(home).requireView()
        assertTrue(AppHost.idleUntil {
            titles(grid) == listOf("Action", "Comedy", "Fantasy", "Romance") &&
                entry(grid, "Romance").findViewById<ImageView>(R.id.imgCover).drawable is BitmapDrawable
        })
        // The grid's covers have decoded, but layout can still be pending; extra idle time lets
        // measurement finish so the width check below does not read zero.
        AppHost.idleFor(100)
        assertTrue(listOf("Action", "Comedy", "Fantasy", "Romance").all { entry(grid, it).width > 0 })
        entry(grid, "Action").performClick()
        assertTrue(AppHost.idleUntil { current(home) is CategoryDetailFragment })
        val screen = current(home).requireView()
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        // The expected Action list has two named titles and then eighteen "Harbor Log" entries,
        // twenty in all; at ten a page that is two pages, take(10) and drop(10).
        val action = listOf("Iron Harbor", "Lunch Break Heroes") + (1..18).map { "Harbor Log $it" }
        assertTrue(AppHost.idleUntil { titles(list) == action.take(10) })
        assertEquals("Action", home.supportActionBar?.title)
        // The check passes only when the last ten titles shown equal the second page, so the
        // second page must have been fetched and appended after the first.
        assertTrue(scrollToEnd(screen, list) { titles(it).takeLast(10) == action.drop(10) })
        list.smoothScrollToPosition(0)
        // The tap waits until index 1 holds "Lunch Break Heroes" again after scrolling back, so
        // the click lands on a bound row.
        assertTrue(AppHost.idleUntil { titles(list).getOrNull(1) == "Lunch Break Heroes" })
        entry(list, "Lunch Break Heroes").performClick()
        val started = AppHost.nextStarted()
        assertEquals(MangaActivity::class.java.name, started?.component?.className)
        // getIntExtra falls back to 0 when the extra is missing, so a lost manga id fails against
        // the expected 2.
        assertEquals(2, started?.getIntExtra(Constant.PARAM_MANGA_ID, 0))
    }

    @Test
    fun categoryListComesBackWholeAfterAnotherScreen() {
        val home = AppHost.startApp()
        home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_category, 0)
        assertTrue(AppHost.idleUntil { current(home) is CategoryFragment && "Action" in titles(current(home).requireView()) })
        entry(current(home).requireView(), "Action").performClick()
        val firstPage = listOf("Iron Harbor", "Lunch Break Heroes") + (1..8).map { "Harbor Log $it" }
        // The safe casts keep the condition false rather than throwing while the detail fragment
        // or its view is still being created.
        assertTrue(AppHost.idleUntil { (current(home) as? CategoryDetailFragment)?.view?.findViewById<View>(R.id.recyclerView)?.let { titles(it) } == firstPage })
        AppHost.idleFor(500)
        // The adapter's item count, recorded after loading settles, is compared after the return;
        // a reload that fetched more or fewer pages would change it.
        val pages = current(home).requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount
        home.onOptionsItemSelected(RoboMenuItem(R.id.action_premium))
        assertTrue(AppHost.idleUntil { current(home) is PremiumFragment })
        home.onBackPressed()
        // Back must restore the detail fragment with a new view, so the list is looked up again
        // rather than reused from before.
        assertTrue(AppHost.idleUntil { (current(home) as? CategoryDetailFragment)?.view != null })
        val list = current(home).requireView().findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(AppHost.idleUntil { titles(list) == firstPage })
        AppHost.idleFor(500)
        assertEquals(pages, list.adapter!!.itemCount)
        assertEquals("Action", home.supportActionBar?.title)
    }
}
