/*
 * Robolectric tests of the chapter reader, opened from a manga screen: page pictures, storing the
 * chapter, loading the next chapter when one ends, scaling wide pictures, showing and hiding the
 * bars on tap, and resuming where the user stopped. setUp clears the static page history and
 * Temp.TEMP_MANGA, so an earlier test's reading cannot change what opens. The file-level helpers
 * advance the main looper in small real-time steps (settle), send drag gestures (swipeUp,
 * scrollToEnd), and read the page views the RecyclerView has laid out.
 */
package com.bramelix.app.mobile.v3

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.bramelix.app.mobile.v3.activity.MangaActivity
import com.bramelix.app.mobile.v3.activity.ReadMangaActivity
import com.bramelix.app.mobile.v3.MangaSteps.openFromHome
import com.bramelix.app.mobile.v3.start.AppHost
import com.bramelix.app.mobile.v3.util.Constant
import com.bramelix.app.mobile.v3.util.MangaPageHistoryUtil
import com.bramelix.app.mobile.v3.util.Temp
import com.bramelix.app.mobile.v3.view.LatteImageView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.ApiServer
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class ReaderTest {
    /**
     * The field is a var because servePagePictures replaces the server halfway through a test.
     */
    private lateinit var server: ApiServer

    @Before fun setUp() { server = AppHost.startServer(); MangaPageHistoryUtil.map.clear(); Temp.TEMP_MANGA = null }
    @After fun tearDown() = server.stop()

    @Test
    fun chapterPagesShowTheirPicturesAndTheChapterIsStored() {
        val reader = openChapter(openFromHome(AppHost.startApp()), 2)
        val rv = reader.findViewById<RecyclerView>(R.id.recyclerView)
        // The chapter has 3 pages, but only page 1 is laid out at first.
        assertEquals(3, rv.adapter!!.itemCount)
        assertEquals(listOf(1), rv.pageNumbers())
        // The page source is a server-relative path with a page query.
        assertEquals("/media/page-grey.png?page=10101", rv.pageViews()[0].page!!.source)
        swipeUp(rv)
        assertTrue(settle { rv.pageNumbers().contains(2) && rv.pageViews().all { it.drawable != null } })
        var stored: String? = null
        // The lookup runs on its own thread and is joined, so stored is set before the assertion
        // reads it.
        Thread { reader.createDatabase().apply { stored = chapterDao().findById("101")?.title; close() } }.apply { start(); join() }
        assertEquals("Chapter 1: The Crate", stored)
    }

    @Test
    fun theEndOfAChapterOpensTheNextInPlaceAndTheLastSaysNoMore() {
        val reader = openChapter(openFromHome(AppHost.startApp()), 1)
        val rv = reader.findViewById<RecyclerView>(R.id.recyclerView)
        scrollToEnd(rv)
        assertEquals("Loading next chapter", ShadowToast.getTextOfLatestToast())
        // The next chapter is appended in place: 4 items in total, and the first laid-out page is
        // now from chapter 103.
        assertTrue(settle { rv.adapter!!.itemCount == 4 && rv.pageViews().firstOrNull()?.drawable != null })
        assertEquals(103, rv.pageViews()[0].page!!.chapter_id)
        scrollToEnd(rv)
        // The final chapter ends on page 4 and only shows "No more chapter".
        assertEquals(4, rv.pageNumbers().last())
        assertEquals("No more chapter", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aPagePictureThatCannotBeShownStillLetsTheChapterEnd() {
        // missing.png is listed in the catalog, but no file is written for it, so that page's
        // picture cannot be loaded.
        servePagePictures("page-grey.png" to File("stubs/server/page-grey.png").readBytes(), "missing.png" to null)
        val reader = openChapter(openFromHome(AppHost.startApp()), 1)
        val rv = reader.findViewById<RecyclerView>(R.id.recyclerView)
        // scrollToEnd waits at most 1 s per swipe for pictures and ignores the result, so a page
        // that never loads does not block the swipes.
        scrollToEnd(rv)
        assertEquals("Loading next chapter", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aPagePictureWiderThanTheScreenKeepsItsShape() {
        // A 960×240 picture is four times as wide as it is tall.
        val wide = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(960, 240, BufferedImage.TYPE_INT_RGB), "png", it) }
        servePagePictures("wide.png" to wide.toByteArray())
        val reader = openChapter(openFromHome(AppHost.startApp()), 1)
        val width = reader.findViewById<View>(R.id.fullscreen_content).width
        val page = reader.findViewById<RecyclerView>(R.id.recyclerView).pageViews()[0]
        assertEquals(width, page.layoutParams.width)
        // The height keeps the 4:1 ratio; for example, a width of 480 gives 240 × 480 / 960 = 120.
        // Multiplying first avoids losing precision to integer division.
        assertEquals(240 * width / 960, page.layoutParams.height)
    }

    @Test
    fun aTapOnAPageHidesAndShowsTheBars() {
        val reader = openChapter(openFromHome(AppHost.startApp()), 2)
        val controls = reader.findViewById<View>(R.id.fullscreen_content_controls)
        // settle with a false condition just runs the looper for the full 500 ms; the bars are
        // hidden by then.
        settle(500) { false }
        assertEquals(View.GONE, controls.visibility)
        val page = reader.findViewById<RecyclerView>(R.id.recyclerView).pageViews()[0]
        page.performClick()
        settle(500) { false }
        assertEquals(View.VISIBLE, controls.visibility)
        page.performClick()
        settle(500) { false }
        assertEquals(View.GONE, controls.visibility)
    }

    @Test
    fun readResumesWhereTheUserStopped() {
        val manga = openFromHome(AppHost.startApp())
        val reader = openChapter(manga, 1)
        swipeUp(reader.findViewById(R.id.recyclerView))
        // Time is given for the reader to record how far the user got before it finishes.
        settle(300) { false }
        reader.finish()
        manga.findViewById<View>(R.id.btnRead).performClick()
        // After one swipe in the chapter opened from row 1, Read must start chapter 102.
        assertEquals(102L, AppHost.nextStarted()!!.getLongExtra(Constant.PARAM_CHAPTER_ID, 0))
    }

    /** Restarts the server with the catalog's page pictures replaced by [pictures] (name to file content; null: not served). */
    private fun servePagePictures(vararg pictures: Pair<String, ByteArray?>) {
        server.stop()
        // The new server is started from the directory that catalogWith returns.
        val dir = AppHost.catalogWith { }
        // Entries with null bytes are not written, so the server has no file for them.
        pictures.forEach { (name, bytes) -> bytes?.let { File(dir, name).writeBytes(it) } }
        val catalog = File(dir, "catalog.json")
        val json = JsonParser.parseString(catalog.readText()).asJsonObject
        // page_images is replaced with all the given names in order, including those that have no
        // file.
        json.add("page_images", JsonArray().apply { pictures.forEach { add(it.first) } })
        catalog.writeText(json.toString())
        server = AppHost.startServer(dir)
    }
}

/** Taps chapter row [row] of [manga]; returns the reader once its first pages show pictures. */
private fun openChapter(manga: MangaActivity, row: Int): ReadMangaActivity {
    manga.findViewById<LinearLayout>(R.id.layoutChapter).getChildAt(row).performClick()
    // follow turns the started intent into the running reader; the !! fails if it is not a
    // ReadMangaActivity.
    val reader = AppHost.follow(AppHost.nextStarted(), ReadMangaActivity::class.java)!!
    val rv = reader.findViewById<RecyclerView>(R.id.recyclerView)
    // The reader counts as ready once at least one page is laid out and every laid-out page has a
    // picture.
    assertTrue(settle { rv.childCount > 0 && rv.pageViews().all { it.drawable != null } })
    return reader
}

/** Runs the main looper with its clock moving (layout frames and delayed posts) until [done]. */
private fun settle(timeoutMs: Long = 10000, done: () -> Boolean): Boolean {
    // The timeout uses the wall clock, not the looper's clock.
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        // Each pass moves the looper clock 20 ms and runs what is due; the 10 ms sleep lets work
        // on other threads progress in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (done()) return true
        Thread.sleep(10)
    }
    return false
}

/** A slow finger drag upwards over [rv], as a user scrolls down the pages. */
private fun swipeUp(rv: RecyclerView) {
    // For a height of 800: down at 790, moves every 100 ms at 740, 690 … 40, then up at 10 after
    // one more second.
    val x = rv.width / 2f
    var t = SystemClock.uptimeMillis()
    rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, rv.height - 10f, 0))
    for (y in (rv.height - 60) downTo 10 step 50) { t += 100; rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y.toFloat(), 0)) }
    t += 1000
    rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 10f, 0))
    // Idles 100 ms so the scroll can be applied before the caller checks anything.
    settle(100) { false }
}

/** Swipes until the reader says something at the end of the chapter. */
private fun scrollToEnd(rv: RecyclerView) {
    // The swipes stop, after at most 20, once a new toast appears or the list cannot scroll
    // further down.
    val toasts = ShadowToast.shownToastCount()
    repeat(20) { if (toasts == ShadowToast.shownToastCount() && rv.canScrollVertically(1)) { swipeUp(rv); settle(1000) { rv.pageViews().all { it.drawable != null } } } }
}

/**
 * Only the children laid out at the moment are covered, not every item in the adapter.
 */
private fun RecyclerView.pageViews() = (0 until childCount).map { getChildAt(it).findViewById<LatteImageView>(R.id.pageImage) }
private fun RecyclerView.pageNumbers() = pageViews().map { it.page?.page_number }
