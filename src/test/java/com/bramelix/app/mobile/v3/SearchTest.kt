/*
 * Drives the app's search screens under Robolectric against a local ApiServer whose catalog gains
 * 18 "Harbor Log" titles and two genre-less "Rhea" titles, then checks what the lists show and
 * what opens. Each test fills the form through openSearch and submit, or starts
 * SearchResultActivity directly. It then waits with AppHost.idleUntil until the titles read from
 * the views equal the expected slice of found. SearchScreens holds the view helpers: current gives
 * the screen shown, entry the view to tap, titles what is visible, and scrollToEnd the swipe.
 */
package com.bramelix.app.mobile.v3

import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.bramelix.app.mobile.v3.activity.HomeActivity
import com.bramelix.app.mobile.v3.activity.MangaActivity
import com.bramelix.app.mobile.v3.activity.SearchResultActivity
import com.bramelix.app.mobile.v3.activity.ui.home.SearchFragment
import com.bramelix.app.mobile.v3.activity.ui.home.SearchResultFragment
import com.bramelix.app.mobile.v3.activity.ui.premium.PremiumFragment
import com.bramelix.app.mobile.v3.SearchScreens.current
import com.bramelix.app.mobile.v3.SearchScreens.entry
import com.bramelix.app.mobile.v3.SearchScreens.found
import com.bramelix.app.mobile.v3.SearchScreens.scrollToEnd
import com.bramelix.app.mobile.v3.SearchScreens.serverWithLogs
import com.bramelix.app.mobile.v3.SearchScreens.titles
import com.bramelix.app.mobile.v3.start.AppHost
import com.bramelix.app.mobile.v3.util.Constant
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowToast
import server.ApiServer
import com.google.gson.JsonParser

/** A narrow screen: one cover per row, so the app asks for 10 manga a page. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w200dp")
class SearchTest {
    private val server = serverWithLogs()

    @After fun stop() = server.stop()

    @Test
    fun searchShowsWhatTheServerFindsPagesOnScrollAndOpensTheManga() {
        val home = AppHost.startApp()
        val form = openSearch(home)
        // Ticks the Action genre before submitting. Together with "harbor" and the completed
        // filter, this narrows the results to the 19 titles of found.
        entry(form.findViewById(R.id.layoutCategories), "Action").performClick()
        val screen = submit(home, form, "harbor", complete = true)
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        // The first page is Iron Harbor followed by Harbor Log 1 to 9.
        assertTrue(AppHost.idleUntil { titles(list) == found.take(10) })
        // Scrolling must load the second page, Harbor Log 10 to 18. A RecyclerView only has views
        // for items near the screen, so the check reads the last 9 titles attached.
        assertTrue(scrollToEnd(screen, list) { titles(it).takeLast(9) == found.drop(10) })
        list.smoothScrollToPosition(0)
        assertTrue(AppHost.idleUntil { titles(list).firstOrNull() == "Iron Harbor" })
        entry(list, "Iron Harbor").performClick()
        assertOpens(1)
    }

    @Test
    fun searchThatFindsNothingShowsNotFound() {
        val home = AppHost.startApp()
        val result = submit(home, openSearch(home), "no such title", complete = false)
        // An empty result reaches the user as a toast reading Not found, and the list has no
        // titles.
        assertTrue(AppHost.idleUntil { ShadowToast.getTextOfLatestToast() == "Not found" })
        assertEquals(emptyList<String>(), titles(result))
    }

    @Test
    fun searchResultScreenShowsTheGridPagesAndOpensTheManga() {
        val intent = Intent(AppHost.context, SearchResultActivity::class.java).putExtra(Constant.PARAM_KEYWORD, "harbor")
            .putExtra(Constant.PARAM_GENRE, "Action").putExtra(Constant.PARAM_COMPLETION, Constant.CONST_STATUS_COMPLETED)
        val screen = AppHost.launch(SearchResultActivity::class.java, intent)
        val grid = screen.findViewById<View>(R.id.tableManga)
        // The grid holds 18 a page. Page 0 is Iron Harbor plus Harbor Log 1 to 17, and page 1 is
        // Harbor Log 18 alone.
        fun showsPage(page: Int) = AppHost.idleUntil { titles(grid) == found.drop(page * 18).take(18) }
        assertTrue(showsPage(0))
        // With two pages, Next and Last both lead to page 1 and Prev and First back to page 0.
        for ((button, page) in listOf(R.id.btnNext to 1, R.id.btnPrev to 0, R.id.btnLast to 1, R.id.btnFirst to 0)) {
            screen.findViewById<View>(button).performClick()
            assertTrue(showsPage(page))
        }
        // Harbor Log 3 is on page 0 and got id 1100 + 3 = 1103 in serverWithLogs.
        entry(grid, "Harbor Log 3").performClick()
        assertOpens(1103)
    }

    @Test
    fun keywordIsSentWhole() {
        val home = AppHost.startApp()
        // Both added titles contain Rhea, so getting only one proves the whole keyword, ampersand
        // and Tamsin included, reached the server.
        val screen = submit(home, openSearch(home), "Rhea & Tamsin", complete = false)
        assertTrue(AppHost.idleUntil { titles(screen) == listOf("Rhea & Tamsin") })
        val intent = Intent(AppHost.context, SearchResultActivity::class.java).putExtra(Constant.PARAM_KEYWORD, "Rhea & Tamsin")
        val grid = AppHost.launch(SearchResultActivity::class.java, intent).findViewById<View>(R.id.tableManga)
        assertTrue(AppHost.idleUntil { titles(grid) == listOf("Rhea & Tamsin") })
    }

    @Test
    fun resultsAndGenresComeBackAsLeftAfterAnotherScreen() {
        val home = AppHost.startApp()
        val form = openSearch(home)
        entry(form.findViewById(R.id.layoutCategories), "Action").performClick()
        val screen = submit(home, form, "harbor", complete = true)
        assertTrue(AppHost.idleUntil { titles(screen) == found.take(10) })
        AppHost.idleFor(500)
        val pages = screen.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount
        home.onOptionsItemSelected(RoboMenuItem(R.id.action_premium))
        assertTrue(AppHost.idleUntil { current(home) is PremiumFragment })
        home.onBackPressed()
        // Back must restore a SearchResultFragment with a view. Its list is looked up again rather
        // than reusing the old reference.
        assertTrue(AppHost.idleUntil { (current(home) as? SearchResultFragment)?.view != null })
        val list = current(home).requireView().findViewById<RecyclerView>(R.id.recyclerView)
        AppHost.idleFor(500)
        assertEquals(found.take(10), titles(list))
        // Matching titles and item count show the list came back as it was left.
        assertEquals(pages, list.adapter!!.itemCount)
        home.onBackPressed()
        assertTrue(AppHost.idleUntil { (current(home) as? SearchFragment)?.view != null })
        val again = current(home).requireView()
        assertTrue(AppHost.idleUntil { titles(again) == listOf("Action", "Comedy", "Fantasy", "Romance") })
        val result = submit(home, again, "Rhea", complete = false)
        assertTrue(AppHost.idleUntil { titles(result).sorted() == listOf("Rhea & Tamsin", "Rhea Alone") })
    }

    /**
     * Opens the form from the options menu and returns it once the four genre buttons, read
     * through txtGenre, are shown.
     */
    private fun openSearch(home: HomeActivity): View {
        home.onOptionsItemSelected(RoboMenuItem(R.id.action_search))
        assertTrue(AppHost.idleUntil { current(home) is SearchFragment })
        val form = current(home).requireView()
        assertTrue(AppHost.idleUntil { titles(form) == listOf("Action", "Comedy", "Fantasy", "Romance") })
        return form
    }

    /**
     * Must be given the form currently shown. Returns the root view of the SearchResultFragment
     * that follows the click.
     */
    private fun submit(home: HomeActivity, form: View, keyword: String, complete: Boolean): View {
        form.findViewById<EditText>(R.id.txtKeyword).setText(keyword)
        form.findViewById<CheckBox>(R.id.checkFilterComplete).isChecked = complete
        form.findViewById<View>(R.id.btnSubmit).performClick()
        assertTrue(AppHost.idleUntil { current(home) is SearchResultFragment })
        return current(home).requireView()
    }

    /**
     * A missing PARAM_MANGA_ID reads as 0, so it fails for any positive id. A null intent fails
     * both checks.
     */
    private fun assertOpens(mangaId: Int) {
        val started = AppHost.nextStarted()
        assertEquals(MangaActivity::class.java.name, started?.component?.className)
        assertEquals(mangaId, started?.getIntExtra(Constant.PARAM_MANGA_ID, 0))
    }
}

/** Screens and server shared by SearchTest and CategoryTest. */
object SearchScreens {
    /**
     * The newest child fragment of the navigation host counts as the screen shown. Both !! and
     * last() throw when the host or its fragments are missing.
     */
    fun current(home: HomeActivity): Fragment =
        home.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_content_home)!!.childFragmentManager.fragments.last()

    /** The tappable entry (genre button, category or manga card) whose title is [title]. */
    fun entry(root: View, title: String): View =
        generateSequence(ArrayList<View>().also { root.findViewsWithText(it, title, View.FIND_VIEWS_WITH_TEXT) }.first()) {
            it.parent as? View
        }.first { it.hasOnClickListeners() }

    /** The titles the user sees in entries (genre buttons, category and manga cards) under [root]. */
    fun titles(root: View): List<String> = when (root) {
        is TextView -> if (root.id == R.id.txtCategoryTitle || root.id == R.id.txtGenre) listOf(root.text.toString()) else emptyList()
        is ViewGroup -> (0 until root.childCount).flatMap { titles(root.getChildAt(it)) }
        else -> emptyList()
    }

    /** Swipes up on [screen] as the user's finger does, until [done] holds for [list]. */
    fun scrollToEnd(screen: View, list: RecyclerView, done: (RecyclerView) -> Boolean): Boolean = AppHost.idleUntil {
        val t = SystemClock.uptimeMillis()
        val x = screen.width / 2f
        // Eleven points from 80% to 20% of the height in 6% steps. On a 1000 px screen y runs 800,
        // 740 … 200, an upward drag.
        val ys = (0..10).map { screen.height * (0.8f - 0.06f * it) }
        ys.forEachIndexed { i, y ->
            val action = if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE
            // Each idleUntil check performs a whole swipe: DOWN at the first point, then a MOVE
            // every 10 ms, all with down time t, dispatched from the screen root.
            screen.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10L, action, x, y, 0))
        }
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 200L, MotionEvent.ACTION_UP, x, ys.last(), 0))
        done(list)
    }

    /** What the server with [serverWithLogs] finds for Action + "harbor" + completed, in its order. */
    val found = listOf("Iron Harbor") + (1..18).map { "Harbor Log $it" }

    /**
     * The server over the stored catalog plus 18 plain completed Action manga "Harbor Log n", for paging,
     * and two with no genre whose titles share a word, for a keyword with "&".
     */
    fun serverWithLogs(): ApiServer = AppHost.startServer(AppHost.catalogWith { manga ->
        val plain = manga[0].asJsonObject
        // The first stored manga is the template. Deep copies keep the additions from sharing JSON
        // with it or each other, and they keep its other fields.
        for (n in 1..18) manga.add(plain.deepCopy().apply {
            addProperty("manga_id", 1100 + n)
            addProperty("title", "Harbor Log $n")
            // The chapter id is built from text, not by arithmetic. For n = 3 it reads 110301.
            add("chapters", JsonParser.parseString("[{\"chapter_id\": ${1100 + n}01, \"chapter_number\": 1, \"title\": \"Chapter 1\", \"pages\": 1}]"))
        })
        for ((id, title) in listOf(1201 to "Rhea & Tamsin", 1202 to "Rhea Alone")) manga.add(plain.deepCopy().apply {
            addProperty("manga_id", id)
            addProperty("title", title)
            add("genre", JsonParser.parseString("[]"))
        })
    })
}
