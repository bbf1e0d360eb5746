/*
 * Tests the manga detail screen against a local ApiServer: its detail fields, paging of the
 * chapter list, the reader intents from Read and from chapter taps, and bookmarking. Most tests
 * reach the screen through MangaSteps.openFromHome, which taps the first cover in Home's top table
 * and waits for the title to fill. Every expected value comes from the server's catalog. setUp
 * resets state kept outside the activities before each test.
 */
package com.bramelix.app.mobile.v3

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import com.bramelix.app.mobile.v3.activity.HomeActivity
import com.bramelix.app.mobile.v3.activity.MangaActivity
import com.bramelix.app.mobile.v3.activity.ReadMangaActivity
import com.bramelix.app.mobile.v3.MangaSteps.chapterTitles
import com.bramelix.app.mobile.v3.MangaSteps.openFromHome
import com.bramelix.app.mobile.v3.MangaSteps.text
import com.bramelix.app.mobile.v3.start.AppHost
import com.bramelix.app.mobile.v3.util.Constant
import com.bramelix.app.mobile.v3.util.MangaPageHistoryUtil
import com.bramelix.app.mobile.v3.util.Temp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.ApiServer

@RunWith(RobolectricTestRunner::class)
class MangaTest {
    private lateinit var server: ApiServer

    /**
     * The page history map and Temp.TEMP_MANGA are held outside any activity, so they are cleared
     * to keep an earlier test's manga or history from feeding this one.
     */
    @Before fun setUp() { server = AppHost.startServer(); MangaPageHistoryUtil.map.clear(); Temp.TEMP_MANGA = null }
    @After fun tearDown() = server.stop()

    @Test
    fun detailOfTheTappedManga() {
        val manga = openFromHome(AppHost.startApp())
        assertEquals("Iron Harbor", manga.text(R.id.txtCategoryTitle))
        assertEquals("K. Aoyama", manga.text(R.id.txtMangaAuthor))
        assertEquals("Completed", manga.text(R.id.txtMangaStatus))
        assertEquals("2024-03-02", manga.text(R.id.txtMangaLastUpdate))
        assertEquals("Action, Fantasy", manga.text(R.id.txtMangaCategory))
        assertEquals("A dock worker finds a sword in a shipping crate.", manga.text(R.id.txtMangaDescription))
        // The view count is shown with a thousands separator.
        assertEquals("15,200", manga.text(R.id.txtViewCount))
        assertEquals(4.5f, manga.findViewById<RatingBar>(R.id.ratingBar).rating)
        assertNotNull(manga.findViewById<ImageView>(R.id.imageManga).drawable)
    }

    @Test
    fun detailLoadedFromTheServerByIdOnly() {
        AppHost.startApp()
        // Only the id is passed, and Temp.TEMP_MANGA was cleared in setUp, so the detail has to
        // come from a server request.
        val manga = AppHost.launch(MangaActivity::class.java,
            Intent(AppHost.context, MangaActivity::class.java).putExtra(Constant.PARAM_MANGA_ID, 2))
        // Waits until the title view exists and the author is filled, the sign that the request
        // has answered.
        assertTrue(AppHost.idleUntil { manga.findViewById<TextView>(R.id.txtCategoryTitle) != null && manga.text(R.id.txtMangaAuthor) != "" })
        assertEquals("Lunch Break Heroes", manga.text(R.id.txtCategoryTitle))
        assertEquals("M. Sato", manga.text(R.id.txtMangaAuthor))
        // Chapters are listed newest first.
        assertEquals(listOf("Chapter 2: Overtime", "Chapter 1: Noon"), manga.chapterTitles())
    }

    @Test
    fun chaptersPageInFromTheServerAndATapOpensTheReaderOnThatChapter() {
        // With 3 chapters and pages of at most 2, the list needs a second request before all three
        // show.
        server.maxPageSize = 2
        val manga = openFromHome(AppHost.startApp())
        assertTrue(AppHost.idleUntil { manga.chapterTitles().size == 3 })
        assertEquals(listOf("Chapter 3: Harbor Lights", "Chapter 2: Low Tide", "Chapter 1: The Crate"), manga.chapterTitles())
        // Child 1 is Chapter 2: Low Tide, whose chapter id on the server is 102.
        manga.findViewById<LinearLayout>(R.id.layoutChapter).getChildAt(1).performClick()
        val reader = AppHost.nextStarted()!!
        assertEquals(ReadMangaActivity::class.java.name, reader.component!!.className)
        assertEquals(102L, reader.getLongExtra(Constant.PARAM_CHAPTER_ID, 0))
    }

    @Test
    fun readOpensTheFirstChapter() {
        val manga = openFromHome(AppHost.startApp())
        manga.findViewById<View>(R.id.btnRead).performClick()
        val reader = AppHost.nextStarted()!!
        assertEquals(ReadMangaActivity::class.java.name, reader.component!!.className)
        // Read opens Chapter 1, id 101, which is the last row in the newest-first list.
        assertEquals(101L, reader.getLongExtra(Constant.PARAM_CHAPTER_ID, 0))
    }

    @Test
    fun bookmarkAddAndRemoveChangeTheServerFavourites() {
        // Signing in is needed, since the bookmarks are kept per user on the server.
        val manga = openFromHome(AppHost.signIn(server))
        val user = server.users.first { it.username == "reader" }
        manga.findViewById<View>(R.id.btnFavourite).performClick()
        assertTrue(AppHost.idleUntil { manga.findViewById<View>(R.id.btnRemoveFavourite).visibility == View.VISIBLE })
        assertEquals(View.GONE, manga.findViewById<View>(R.id.btnFavourite).visibility)
        // The first cover is manga 1, so the server's bookmark set holds only 1.
        assertEquals(setOf(1), user.bookmarks)
        manga.findViewById<View>(R.id.btnRemoveFavourite).performClick()
        assertTrue(AppHost.idleUntil { manga.findViewById<View>(R.id.btnFavourite).visibility == View.VISIBLE })
        assertTrue(user.bookmarks.isEmpty())
    }
}

/** Steps shared with ReaderTest, in an object so that no name meets another test file's. */
object MangaSteps {
    /** Taps the first cover of Home's top list and returns the manga screen once its detail shows. */
    fun openFromHome(home: HomeActivity): MangaActivity {
        // Only the first cell of the first table row is tapped.
        val row = home.findViewById<TableLayout>(R.id.tableTopView).getChildAt(0) as TableRow
        row.getChildAt(0).performClick()
        val manga = AppHost.follow(AppHost.nextStarted(), MangaActivity::class.java)!!
        // The elvis to an empty string keeps the wait going while the title view is still missing.
        assertTrue(AppHost.idleUntil { (manga.findViewById<TextView>(R.id.txtCategoryTitle)?.text ?: "") != "" })
        return manga
    }

    fun android.app.Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Reads the txtTitle of each child of layoutChapter in display order.
     */
    fun MangaActivity.chapterTitles() = findViewById<LinearLayout>(R.id.layoutChapter).let { l ->
        (0 until l.childCount).map { l.getChildAt(it).findViewById<TextView>(R.id.txtTitle).text.toString() }
    }
}
