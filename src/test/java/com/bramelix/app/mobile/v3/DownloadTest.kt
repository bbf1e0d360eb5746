/*
 * Runs downloads end to end. A storage folder is picked through the settings screen's
 * document-tree flow, a manga is opened from Home's recent list, and its Download button starts
 * the app's downloader, reached through Constant.mangaDownloaderRunnable. The tests then check the
 * files under the picked folder, the Room rows, notifications, Home's running-download panel,
 * stopping, deletion, offline reading and refused taps. The downloader, its status runnable and
 * the download map live in Constant and Temp, so setUp resets the request counter and tearDown
 * stops and clears them before the next test. Waits advance the main looper clock in 100 ms steps,
 * because screens refresh on timers.
 */
package com.bramelix.app.mobile.v3

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.app.Notification
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room
import com.bramelix.app.mobile.v3.activity.ReadMangaActivity
import com.bramelix.app.mobile.v3.dao.BramelixDatabase
import com.bramelix.app.mobile.v3.runnable.MangaDownloaderNoUiRunnable
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.robolectric.shadows.ShadowToast
import androidx.test.platform.app.InstrumentationRegistry
import com.bramelix.app.mobile.v3.activity.HomeActivity
import com.bramelix.app.mobile.v3.activity.MangaActivity
import com.bramelix.app.mobile.v3.activity.SettingActivity
import com.bramelix.app.mobile.v3.start.AppHost
import com.bramelix.app.mobile.v3.util.Constant
import com.bramelix.app.mobile.v3.util.Temp
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.ApiServer
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DownloadTest {
    /**
     * TemporaryFolder gives each test a new folder and deletes it afterwards, so downloaded files
     * never carry over between tests.
     */
    @get:Rule val tmp = TemporaryFolder()
    /**
     * This is a var, not a val, because one test stops it and starts a server with a changed
     * catalog.
     */
    private lateinit var server: ApiServer
    private lateinit var dir: File
    /**
     * pickFolder sets this to the content URI registered for dir; settings and downloads write
     * through it.
     */
    private lateinit var tree: Uri

    @Before
    fun setUp() {
        server = AppHost.startServer()
        dir = tmp.newFolder("storage")
        // With POST_NOTIFICATIONS granted, the downloader's notifications are posted and can be
        // read back from the shadow NotificationManager.
        shadowOf(AppHost.context as android.app.Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The app's request pacing counts against this value; tests that set it to LIMIT_HTTP_REQ
        // - 1 make the next request reach the limit, so the download is held long enough to
        // observe.
        Constant.COUNTER_HTTP_REQ = 0
    }

    @After
    fun tearDown() {
        // The downloader is terminated and the status runnable stopped before the references are
        // cleared, so no thread keeps running into the next test.
        Constant.mangaDownloaderRunnable?.terminate()
        Constant.downloadStatusRunnable?.stop()
        Constant.mangaDownloaderRunnable = null
        Temp.TEMP_MANGA_DOWNLOAD = null
        Constant.MAP_DOWNLOAD.clear()
        server.stop()
    }

    @Test
    fun storageFolderIsPickedKeptAndShown() {
        AppHost.signIn(server)
        PaidUser.grant(server, "reader")
        AppHost.startApp()
        val settings = pickFolder()
        assertEquals(tree.path, settings.findViewById<TextView>(R.id.txtStoragePath).text.toString())
        // The settings screen must have taken a persistable write grant on the tree URI.
        assertTrue(settings.contentResolver.persistedUriPermissions.any { it.uri == tree && it.isWritePermission })
        settings.findViewById<Switch>(R.id.switchAdultFilter).performClick()
        // After the switch is toggled, the stored storage path is read back from preferences and
        // must equal the tree URI string, not its path.
        assertEquals(tree.toString(), settingsPref().getString(Constant.PARAM_STORAGE_PATH, null))
    }

    @Test
    fun downloadStoresMangaPicturesAndNotifies() {
        pickFolder()
        val runnable = download(openManga(AppHost.startApp(), "Lunch Break Heroes"))
        assertTrue(waitFor(30000) { runnable.stage == Constant.RUNNABLE_STAGE_STOPPED })
        // The files must be byte-identical to the stub server's PNGs even though they are saved as
        // .jpg: the cover goes to <mangaId>/cover.jpg and each page to
        // <mangaId>/<chapterId>/<pageId>.jpg.
        assertArrayEquals(File("stubs/server/cover-blue.png").readBytes(), File(dir, "2/cover.jpg").readBytes())
        val page = File("stubs/server/page-grey.png").readBytes()
        // Page ids follow chapter * 100 + page, so chapter 202, page 3 is 20203.
        for (c in listOf(201, 202)) for (p in 1..3) assertArrayEquals(page, File(dir, "2/$c/${c * 100 + p}.jpg").readBytes())
        val db = Room.databaseBuilder(AppHost.context, BramelixDatabase::class.java, Constant.DATABASE_NAME).build()
        onWorker {
            assertEquals("Lunch Break Heroes", db.mangaDao().findById("2")!!.title)
            assertEquals(listOf(201L, 202L), db.chapterDao().getAll(2).map { it.chapterId }.sortedBy { it })
            assertEquals(listOf(20201, 20202, 20203), db.pageDao().getAll(202)!!.map { it.pageId })
        }
        val notifications = shadowOf(AppHost.context.getSystemService(NotificationManager::class.java))
        // The download is over once a notification exists without FLAG_ONGOING_EVENT; the last one
        // posted must then read "Download Completed!".
        assertTrue(waitFor(10000) { notifications.allNotifications.any { it.flags and Notification.FLAG_ONGOING_EVENT == 0 } })
        assertEquals("Download Completed!", notifications.allNotifications.last().extras.getString(Notification.EXTRA_TEXT))
        idleFor(1000)
        assertEquals(Constant.RUNNABLE_STATE_STOPPED, runnable.state)
        // One cover plus 2 chapters of 3 pages makes 7 files; any stray file fails the count.
        assertEquals(7, File(dir, "2").walk().count { it.isFile })
    }

    @Test
    fun secondDownloadIsRefusedWhileOneRuns() {
        pickFolder()
        val home = AppHost.startApp()
        Constant.COUNTER_HTTP_REQ = Constant.LIMIT_HTTP_REQ - 1 // the app's pacing holds the first download a while
        val first = download(openManga(home, "Lunch Break Heroes"))
        val other = openManga(home, "Iron Harbor")
        // While the first download is held by pacing, a tap on another manga is refused with a
        // toast; after the first stops, the same tap starts a new download.
        other.findViewById<View>(R.id.btnDownload).performClick()
        assertEquals("A download is already running, please wait to complete", ShadowToast.getTextOfLatestToast())
        assertTrue(waitFor(30000) { first.stage == Constant.RUNNABLE_STAGE_STOPPED })
        other.findViewById<View>(R.id.btnDownload).performClick()
        assertEquals("Begin Download manga Iron Harbor", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun downloadedListShowsRunningDownloadThenStoredMangaWithCover() {
        pickFolder()
        val home = AppHost.startApp()
        Constant.COUNTER_HTTP_REQ = Constant.LIMIT_HTTP_REQ - 1
        val manga = openManga(home, "Lunch Break Heroes")
        val runnable = download(manga)
        // Going back to Home is what reveals the running-download panel, whose first row names the
        // manga being downloaded.
        backTo(manga, home)
        val running = home.findViewById<LinearLayout>(R.id.containerDownload)
        assertEquals("Lunch Break Heroes", running.getChildAt(0).findViewById<TextView>(R.id.txtMangaTitle).text.toString())
        assertTrue(waitFor(30000) { runnable.stage == Constant.RUNNABLE_STAGE_STOPPED })
        val list = openDownloaded(home)
        val entry = list.getChildAt(0)
        assertEquals("Lunch Break Heroes", entry.findViewById<TextView>(R.id.txtMangaTitle).text.toString())
        assertNotNull(entry.findViewById<ImageView>(R.id.imageCover).drawable)
    }

    @Test
    fun downloadStatusShowsProgressAndStopEndsIt() {
        pickFolder()
        val home = AppHost.startApp()
        Constant.COUNTER_HTTP_REQ = Constant.LIMIT_HTTP_REQ - 1
        val manga = openManga(home, "Iron Harbor")
        val runnable = download(manga)
        // Pacing slows the download, so progress can be caught at page 2 of 3 in chapter 1 of 3;
        // the progress texts end with a space.
        assertTrue(waitFor(20000) { text(manga, R.id.txtProgressPage).startsWith("Page #2 of 3") })
        assertEquals("Chapter #1 of 3 ", text(manga, R.id.txtProgressChapter))
        backTo(manga, home)
        home.findViewById<LinearLayout>(R.id.containerDownload).getChildAt(0).performClick()
        // Tapping the running entry on Home shows the same progress there, with one row per
        // chapter.
        assertTrue(waitFor(10000) { text(home, R.id.txtProgressChapter) == "Chapter #1 of 3 " })
        assertEquals("Page #2 of 3 ", text(home, R.id.txtProgressPage))
        val chapters = home.findViewById<LinearLayout>(R.id.layoutDetail)
        assertEquals(3, chapters.childCount)
        home.findViewById<View>(R.id.btnStop).performClick()
        assertEquals("Download stopped", ShadowToast.getTextOfLatestToast())
        // After stop, the page files are counted once after 12 s of clock and again after 2 s
        // more; equal counts show nothing was written after termination, and a count below 10
        // shows the download ended early.
        idleFor(12000)
        val pages = File(dir, "1").walk().count { it.isFile && it.name != "cover.jpg" }
        idleFor(2000)
        assertTrue(runnable.isTerminated && pages < 10)
        assertEquals(pages, File(dir, "1").walk().count { it.isFile && it.name != "cover.jpg" })
    }

    @Test
    fun downloadedMangaIsReadOfflineFromTheFolder() {
        pickFolder()
        val home = downloaded("Lunch Break Heroes")
        // The server is stopped first, so the list, the chapter and the pages can only come from
        // the folder and the database.
        server.stop()
        val list = openDownloaded(home)
        entryTitled(list, "Lunch Break Heroes")!!.performClick()
        val manga = AppHost.follow(AppHost.nextStarted(), MangaActivity::class.java)!!
        // The lambda finds the chapter row again on each call, because the chapter layout may be
        // rebuilt while it loads.
        val chapter = { manga.findViewById<LinearLayout>(R.id.layoutChapter)?.let { entryTitled(it, "Chapter 1: Noon") } }
        assertTrue(waitFor { chapter() != null })
        chapter()!!.performClick()
        val reader = AppHost.follow(AppHost.nextStarted(), ReadMangaActivity::class.java)!!
        val pages = reader.findViewById<RecyclerView>(R.id.recyclerView)
        // Chapter 1 of the downloaded manga has three pages, and the first must get a decoded
        // image from disk.
        assertTrue(waitFor { pages.adapter!!.itemCount == 3 })
        assertTrue(waitFor { pages.getChildAt(0)?.findViewById<ImageView>(R.id.pageImage)?.drawable != null })
    }

    @Test
    fun downloadedListAnsweredAfterTheUserLeftItCrashesNothing() {
        val home = AppHost.startApp()
        // The app's shared executor is saved so the finally block can restore it for later tests.
        val runner = Constant.runner
        val busy = java.util.concurrent.CountDownLatch(1)
        var crash: Throwable? = null
        // The replacement runs tasks on threads that record any uncaught exception in crash,
        // because a throw there would not otherwise fail the test.
        Constant.runner = java.util.concurrent.Executors.newSingleThreadExecutor { r -> Thread(r).apply { setUncaughtExceptionHandler { _, e -> crash = e } } }
        try {
            Constant.runner.execute { busy.await() } // the device is busy: the list's query waits
            home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_downloaded, 0)
            idleFor(300)
            // Leaving the screen while its query is blocked makes the answer arrive after the
            // fragment is gone.
            home.onBackPressed()
            idleFor(300)
            busy.countDown()
            Constant.runner.shutdown()
            // shutdown plus awaitTermination make sure the queued query has finished before crash
            // is checked.
            assertTrue(Constant.runner.awaitTermination(10, java.util.concurrent.TimeUnit.SECONDS))
            assertNull(crash)
        } finally {
            Constant.runner = runner
        }
    }

    @Test
    fun deleteRemovesFolderRowsAndListEntry() {
        pickFolder()
        // Iron Harbor is stored under folder "1" and Lunch Break Heroes under "2", so deleting the
        // first row must remove folder "1".
        downloaded("Iron Harbor")
        val home = downloaded("Lunch Break Heroes")
        val list = openDownloaded(home)
        assertTrue(waitFor { list.childCount == 2 })
        val titles = { (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.txtMangaTitle).text.toString() } }
        assertEquals(listOf("Iron Harbor", "Lunch Break Heroes"), titles())
        // This taps delete on the first row, Iron Harbor.
        list.getChildAt(0).findViewById<View>(R.id.imgDelete).performClick()
        // The list is filled anew: the row left shows the manga that is left.
        assertTrue(waitFor { list.adapter!!.itemCount == 1 })
        idleFor(300)
        assertEquals(listOf("Lunch Break Heroes"), titles())
        assertEquals("Manga has been deleted!", ShadowToast.getTextOfLatestToast())
        assertFalse(File(dir, "1").exists())
        val db = Room.databaseBuilder(AppHost.context, BramelixDatabase::class.java, Constant.DATABASE_NAME).build()
        // The manga row and its chapter rows for id 1 must both be gone; the check runs off the
        // main thread for Room.
        onWorker { assertNull(db.mangaDao().findById("1")); assertEquals(0, db.chapterDao().getAll(1).size) }
    }

    @Test
    fun mangaWithoutChaptersDownloadsToItsEnd() {
        server.stop()
        // The new catalog adds a copy of the second manga with id 9, a new title, a last_update of
        // 2099-01-01 and an empty chapters array.
        server = AppHost.startServer(AppHost.catalogWith { manga -> manga.add(manga[1].asJsonObject.deepCopy().apply {
            addProperty("manga_id", 9); addProperty("title", "Blank Notebook"); addProperty("last_update", "2099-01-01")
            add("chapters", com.google.gson.JsonArray())
        }) })
        pickFolder()
        val runnable = download(openManga(AppHost.startApp(), "Blank Notebook"))
        assertTrue(waitFor { runnable.stage == Constant.RUNNABLE_STAGE_STOPPED })
        // A manga with no chapters must still reach the stopped stage with the completion message.
        assertEquals("Download Completed!", runnable.message)
    }

    @Test
    fun downloadWithoutFolderTellsTheUser() {
        val manga = openManga(AppHost.startApp(), "Lunch Break Heroes")
        manga.findViewById<View>(R.id.btnDownload).performClick()
        assertEquals("Storage path is undefined, please define first on menu Settings", ShadowToast.getTextOfLatestToast())
        // A refused tap must leave no downloader registered, so the static reference stays null.
        assertNull(Constant.mangaDownloaderRunnable)
    }

    /** Picks [dir] as storage folder on the settings screen, as the user does. */
    private fun pickFolder(): SettingActivity {
        val settings = AppHost.launch(SettingActivity::class.java)
        settings.findViewById<View>(R.id.btnStoragePath).performClick()
        // The storage button must launch a document-tree picker for a result; the result is
        // delivered with the URI from AppHost.registerStorage.
        val picker = shadowOf(settings).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.action)
        tree = AppHost.registerStorage(dir)
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(tree))
        return settings
    }

    /** Taps the manga titled [title] in Home's recent list; returns its screen once shown. */
    private fun openManga(home: HomeActivity, title: String): MangaActivity {
        // The !! fails the test when the title is not in the recent-upload table.
        entryTitled(home.findViewById(R.id.tableRecentUpload), title)!!.performClick()
        val manga = AppHost.follow(AppHost.nextStarted(), MangaActivity::class.java)!!
        // The Download button shows once the manga detail has loaded; the wait's result is
        // ignored, so a timeout only shows up in the caller's next step.
        waitFor { manga.findViewById<View>(R.id.btnDownload)?.visibility == View.VISIBLE }
        return manga
    }

    /** The clickable entry of [group] that shows [title]. */
    private fun entryTitled(group: ViewGroup, title: String): View? = (0 until group.childCount).map { group.getChildAt(it) }
        .firstNotNullOfOrNull { v -> if (v.hasOnClickListeners() && hasText(v, title)) v else (v as? ViewGroup)?.let { entryTitled(it, title) } }

    /**
     * True when v is a TextView whose text is exactly t, or when any descendant is.
     */
    private fun hasText(v: View, t: String): Boolean =
        (v is TextView && v.text.toString() == t) || (v is ViewGroup && (0 until v.childCount).any { hasText(v.getChildAt(it), t) })

    /** Taps download on [manga]; returns the download it started. */
    private fun download(manga: MangaActivity): MangaDownloaderNoUiRunnable {
        manga.findViewById<View>(R.id.btnDownload).performClick()
        // The !! fails when the tap was refused and no downloader was registered.
        return Constant.mangaDownloaderRunnable!!
    }

    /** The user leaves [top] with Back and Home shows again. */
    private fun backTo(top: Activity, home: HomeActivity) {
        top.finish()
        // finish() alone does not move Home through its lifecycle here, so the instrumentation
        // pauses and resumes it, which runs Home's resume path.
        InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(home); callActivityOnResume(home) }
        idleFor(300)
    }

    /** Downloads [title] from Home to its end; returns Home. */
    private fun downloaded(title: String): HomeActivity {
        val home = AppHost.startApp()
        val manga = openManga(home, title)
        val runnable = download(manga)
        assertTrue(waitFor(30000) { runnable.stage == Constant.RUNNABLE_STAGE_STOPPED })
        backTo(manga, home)
        return home
    }

    /** Opens Downloaded from the drawer; returns its list once filled. */
    private fun openDownloaded(home: HomeActivity): RecyclerView {
        home.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_downloaded, 0)
        // The wait's result is ignored; callers check the contents themselves.
        waitFor { (home.findViewById<RecyclerView>(R.id.recyclerView)?.childCount ?: 0) > 0 }
        return home.findViewById(R.id.recyclerView)
    }

    /**
     * A missing view yields an empty string, so polling comparisons do not throw while a screen is
     * still being built.
     */
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id)?.text?.toString() ?: ""

    /** Runs the main looper until [done] holds, its clock going along (the screens refresh on timers). */
    private fun waitFor(ms: Long = 10000, done: () -> Boolean): Boolean =
        AppHost.idleUntil(ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); done() }

    /**
     * The condition never holds, so the call just runs the clock for ms.
     */
    private fun idleFor(ms: Long) { waitFor(ms) { false } }

    private fun settingsPref() = AppHost.context.getSharedPreferences(Constant.PREF_SETTINGS, Constant.PREF_MODE)

    private fun onWorker(r: () -> Unit) {
        var failure: Throwable? = null
        // A failure on the worker thread is caught and rethrown on the test thread after join,
        // because an assertion error on another thread would not fail the test.
        Thread { try { r() } catch (t: Throwable) { failure = t } }.apply { start(); join() }
        failure?.let { throw it }
    }
}
