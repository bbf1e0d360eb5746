/*
 * Checks the favourites and history lists reached from Home's drawer against a local ApiServer
 * whose user records the tests read and edit directly. Manga are opened from Home's top table and
 * bookmarked or read there. The lists are then opened through the drawer and their RecyclerView
 * rows inspected, each row's first child being taken as the entry view. Paging runs on a larger
 * catalog built by bigServer, where the user holds 13 saved entries, so the first page of 10 must
 * be followed by a further request. Some tests break the server mid-scroll by clearing its
 * sessions or starting a SignInPage, then restore it and check that paging carries on.
 */
package com.bramelix.app.mobile.v3

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bramelix.app.mobile.v3.activity.HomeActivity
import com.bramelix.app.mobile.v3.activity.MangaActivity
import com.bramelix.app.mobile.v3.activity.ReadMangaActivity
import com.bramelix.app.mobile.v3.start.AppHost
import com.bramelix.app.mobile.v3.util.Constant
import com.google.android.material.navigation.NavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import server.ApiServer
import com.google.gson.JsonObject

@RunWith(RobolectricTestRunner::class)
class ListsTest {
    /**
     * A var because homeWithThirteenSaved stops this server and replaces it with a bigger one.
     */
    private var server = AppHost.startServer()

    @After
    fun stop() = server.stop()

    @Test
    fun bookmarkAddedOnMangaScreenShowsInFavouritesAndOpensTheManga() {
        val home = AppHost.signIn(server)
        val manga = openFromHome(home, "Iron Harbor")
        val add = manga.findViewById<View>(R.id.btnFavourite)
        // The button may become visible before its listener is set, so both are awaited before
        // clicking.
        assertTrue(AppHost.idleUntil { add.visibility == View.VISIBLE && add.hasOnClickListeners() })
        add.performClick()
        assertTrue(AppHost.idleUntil { manga.findViewById<View>(R.id.btnRemoveFavourite).visibility == View.VISIBLE })

        val entry = openList(home, R.id.nav_favourite).single()
        assertEquals("Iron Harbor", text(entry, R.id.txtMangaTitle))
        // A positive width shows the title was laid out, not only bound.
        assertTrue(entry.findViewById<View>(R.id.txtMangaTitle).width > 0)
        assertEquals("A dock worker finds a sword in a shipping crate.", text(entry, R.id.txtMangaDescription))
        assertEquals(listOf("Action", "Fantasy"), badges(entry))
        assertTrue(entry.findViewById<ImageView>(R.id.imageCover).drawable is BitmapDrawable)
        // The entry must start MangaActivity with Iron Harbor's id on the server, which is 1.
        assertEquals(1, tapOpens(entry))
    }

    @Test
    fun favouritesLoadMoreWhenScrolledToTheEnd() {
        val home = homeWithThirteenSaved()
        val recycler = firstPage(home, R.id.nav_favourite)
        // Position 9 is the last item of the first page of 10; scrolling to it triggers the next
        // page request, which must bring the total to 13.
        recycler.smoothScrollToPosition(9)
        assertTrue(AppHost.idleUntil { recycler.adapter!!.itemCount == 13 })
        recycler.smoothScrollToPosition(12)
        assertTrue(AppHost.idleUntil {
            // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
            // wait keeps going until position 12 is on screen.
            recycler.findViewHolderForAdapterPosition(12)?.itemView?.let { text(it, R.id.txtMangaTitle) } == "Iron Harbor"
        })
    }

    @Test
    fun favouriteAndHistoryRowsHoldTheirOwnEntryAfterScrollingBack() {
        val home = homeWithThirteenSaved()
        for (dest in listOf(R.id.nav_favourite, R.id.nav_history)) {
            val recycler = firstPage(home, dest)
            // Scrolling down, up and down again makes the RecyclerView rebind recycled rows, which
            // is where a row could keep a child from its previous entry.
            recycler.smoothScrollToPosition(9)
            assertTrue(AppHost.idleUntil { recycler.adapter!!.itemCount == 13 })
            recycler.smoothScrollToPosition(12)
            AppHost.idleFor(300)
            recycler.smoothScrollToPosition(0)
            AppHost.idleFor(300)
            recycler.smoothScrollToPosition(12)
            AppHost.idleFor(300)
            // Each shown row holds one entry, and only the tenth row its banner.
            val rows = (0 until recycler.childCount).map { recycler.getChildAt(it) as ViewGroup }
            assertTrue(rows.any { recycler.getChildAdapterPosition(it) == 9 })
            for (row in rows) {
                // A child holding an ad sticker counts as "ad", any other child must have a title
                // view, or reading its text throws.
                val kinds = (0 until row.childCount).map { if (row.getChildAt(it).findViewById<View>(R.id.adSticker) != null) "ad" else text(row.getChildAt(it), R.id.txtMangaTitle) }
                assertEquals(if (recycler.getChildAdapterPosition(row) == 9) 2 else 1, kinds.size)
            }
        }
    }

    @Test
    fun readMangaShowsInHistoryAndOpensIt() {
        val home = AppHost.signIn(server)
        val manga = openFromHome(home, "Lunch Break Heroes")
        val read = manga.findViewById<View>(R.id.btnRead)
        assertTrue(AppHost.idleUntil { read.hasOnClickListeners() })
        read.performClick()
        // The reader is built from the intent the Read click started; pausing it comes before the
        // wait for the server's history to hold manga 2.
        val reader = Robolectric.buildActivity(ReadMangaActivity::class.java, next(ReadMangaActivity::class.java)).setup()
        AppHost.idleFor(500)
        reader.pause()
        // history is a map keyed by manga id, so "2 in history" checks for manga 2's key.
        assertTrue(AppHost.idleUntil { 2 in server.users.first { it.username == "reader" }.history })

        val entry = openList(home, R.id.nav_history).first()
        assertEquals("Lunch Break Heroes", text(entry, R.id.txtMangaTitle))
        // Lunch Break Heroes is manga 2 on the server, so the entry must open id 2.
        assertEquals(2, tapOpens(entry))
    }

    @Test
    fun historyPagesOnAfterAPageTheServerRefusedOrSentUnreadable() {
        val home = homeWithThirteenSaved()
        val recycler = firstPage(home, R.id.nav_history)
        // toMap copies the sessions before clear, so they can be put back after the refused
        // request.
        val sessions = server.sessions.toMap()
        server.sessions.clear()
        ShadowToast.reset()
        recycler.smoothScrollToPosition(9)
        // With no sessions left, the next page request is refused and the server's message shows
        // as a toast.
        assertTrue(AppHost.idleUntil { ShadowToast.getTextOfLatestToast() == "Session expired, please log in again" })
        server.sessions.putAll(sessions)
        // A SignInPage is started for the second failure, which must end in the toast "error".
        val page = SignInPage.start()
        // Scrolling back to 0 and down to 9 again is how each further page request is triggered
        // after a failed one.
        recycler.smoothScrollToPosition(0)
        AppHost.idleFor(300)
        recycler.smoothScrollToPosition(9)
        assertTrue(AppHost.idleUntil { ShadowToast.getTextOfLatestToast() == "error" })
        page.stop(0)
        // Points the app's API URL setting back at the test server before the final scroll; commit
        // writes it at once.
        AppHost.context.getSharedPreferences(Constant.PREF_SETTINGS, Constant.PREF_MODE).edit().putString(Constant.PARAM_API_URL, server.url).commit()
        recycler.smoothScrollToPosition(0)
        AppHost.idleFor(300)
        recycler.smoothScrollToPosition(9)
        // Reaching 13 shows that the list kept paging after both failed requests.
        assertTrue(AppHost.idleUntil { recycler.adapter!!.itemCount == 13 })
    }

    @Test
    fun expiredSessionShowsTheServersMessageOnFavouritesAndHistory() {
        val home = AppHost.signIn(server)
        // Clearing every session makes each later authenticated request fail as expired.
        server.sessions.clear()
        val nav = home.findViewById<NavigationView>(R.id.nav_view)
        for (dest in listOf(R.id.nav_favourite, R.id.nav_history)) {
            // The toast record is reset for each destination so the first list's toast cannot
            // satisfy the wait for the second.
            ShadowToast.reset()
            nav.menu.performIdentifierAction(dest, 0)
            assertTrue(AppHost.idleUntil { ShadowToast.getTextOfLatestToast() == "Session expired, please log in again" })
        }
    }

    private fun openFromHome(home: HomeActivity, title: String): MangaActivity {
        val top = home.findViewById<TableLayout>(R.id.tableTopView)
        // Flattens the table's rows into their cells and picks the first whose title matches;
        // first throws if none does.
        val entry = (0 until top.childCount).flatMap { r -> (top.getChildAt(r) as TableRow).let { row -> (0 until row.childCount).map { row.getChildAt(it) } } }
            .first { it.findViewById<TextView>(R.id.txtCategoryTitle).text == title }
        // Drains the intents already started so that nextStarted below returns the one this click
        // starts.
        while (AppHost.nextStarted() != null) Unit
        entry.performClick()
        return AppHost.follow(AppHost.nextStarted(), MangaActivity::class.java)!!
    }

    /** Opens [dest] from the drawer and returns the list's entry views once they are shown. */
    private fun openList(home: HomeActivity, dest: Int): List<View> {
        home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(dest, 0)
        lateinit var recycler: RecyclerView
        assertTrue(AppHost.idleUntil {
            home.findViewById<RecyclerView>(R.id.recyclerView)?.also { recycler = it }?.let { it.isShown && it.childCount > 0 } == true
        })
        // Extra idle time lets the remaining rows be laid out after the first one appears.
        AppHost.idleFor(200)
        // Each row is a ViewGroup and its first child is taken as the entry.
        return (0 until recycler.childCount).map { (recycler.getChildAt(it) as ViewGroup).getChildAt(0) }
    }

    private fun tapOpens(entry: View): Int {
        while (AppHost.nextStarted() != null) Unit
        entry.performClick()
        // Returns the PARAM_MANGA_ID extra, or 0 if it is absent, after next has checked that the
        // intent targets MangaActivity.
        return next(MangaActivity::class.java).getIntExtra(Constant.PARAM_MANGA_ID, 0)
    }

    /**
     * Fails the test if nothing was started or if the intent targets another class.
     */
    private fun next(cls: Class<*>): Intent = AppHost.nextStarted()!!.also { assertEquals(cls.name, it.component?.className) }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    private fun badges(entry: View): List<String> {
        val out = mutableListOf<String>()
        // Walks the tree under layoutGenre depth first and collects each txtGenre text in layout
        // order, e.g. Action then Fantasy.
        fun walk(v: View) { if (v is TextView && v.id == R.id.txtGenre) out += v.text.toString() else if (v is ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) } }
        walk(entry.findViewById(R.id.layoutGenre))
        return out
    }

    /** Opens [dest] from the drawer; returns its list once the first page of 10 is in. */
    private fun firstPage(home: HomeActivity, dest: Int): RecyclerView {
        openList(home, dest)
        val recycler = home.findViewById<RecyclerView>(R.id.recyclerView)
        // 10 is the size of the first page; the wait fails if the count never settles at exactly
        // 10.
        assertTrue(AppHost.idleUntil { recycler.adapter!!.itemCount == 10 })
        return recycler
    }

    /** Signs in to a server of 14 manga whose user has the 13 not for adults as bookmarks and history; returns Home. */
    private fun homeWithThirteenSaved(): HomeActivity {
        // The server started for the test is stopped and replaced, and signIn then runs against
        // the new one.
        server.stop()
        server = bigServer(14)
        AppHost.signIn(server)
        val user = server.users.first { it.username == "reader" }
        // Ids 1 to 14 except 4 give 13 entries, and each one is added both as a bookmark and as a
        // history record.
        for (id in (1..14).filter { it != 4 }) {
            user.bookmarks += id
            user.history[id] = JsonObject().apply {
                addProperty("manga_id", id)
                // The minute equals the id, e.g. id 7 gives minute 07, so every record has its own
                // time.
                addProperty("history_time", "2026-01-01 10:%02d:00".format(id))
            }
        }
        return AppHost.launch(HomeActivity::class.java)
    }

    /** A server whose catalog holds [count] manga: the stored ones, then copies of them under new ids. */
    private fun bigServer(count: Int): ApiServer = AppHost.startServer(AppHost.catalogWith { manga ->
        val stored = manga.map { it.asJsonObject }
        // Ids after the stored ones cycle through the stored manga: with 3 stored, id 5 would copy
        // stored[(5-1)%3] = stored[1]. Chapter ids become id*1000 plus the old id, e.g. 101 in
        // copy 5 becomes 5101, so copies share no chapter id with their source. Every copy is
        // marked not for adults.
        for (id in stored.size + 1..count) manga.add(stored[(id - 1) % stored.size].deepCopy().apply {
            addProperty("manga_id", id)
            addProperty("title", "Copy $id")
            addProperty("adult", false)
            get("chapters").asJsonArray.forEach { c -> c.asJsonObject.addProperty("chapter_id", id * 1000 + c.asJsonObject["chapter_id"].asInt) }
        })
    })
}
