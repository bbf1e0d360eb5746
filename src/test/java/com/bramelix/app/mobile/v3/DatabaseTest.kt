/*
 * Exercises the app's Room database through its store, query and delete runnables, and checks the
 * migration from schema version 4 to 5. Each runnable runs on a plain thread that is joined before
 * the test goes on, because Room refuses queries on the main thread. Query runnables report to a
 * BaseDatabaseHandler, whose execute override captures the RoomResult for the assertions.
 * Downloaded titles are read through a real DownloadedFragment hosted in a bare activity, so
 * listing uses the fragment's own query.
 */
package com.bramelix.app.mobile.v3

import android.database.sqlite.SQLiteDatabase
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room
import com.bramelix.app.mobile.v3.bean.Chapter
import com.bramelix.app.mobile.v3.bean.Manga
import com.bramelix.app.mobile.v3.bean.Page
import com.bramelix.app.mobile.v3.bean.RoomResult
import com.bramelix.app.mobile.v3.bean.response.Entry
import com.bramelix.app.mobile.v3.dao.BramelixDatabase
import com.bramelix.app.mobile.v3.runnable.DeleteDownloadedMangaRunnable
import com.bramelix.app.mobile.v3.runnable.GetDownloadedMangaDetailRunnable
import com.bramelix.app.mobile.v3.runnable.GetDownloadedPagesRunnable
import com.bramelix.app.mobile.v3.runnable.StoreChapterRunnable
import com.bramelix.app.mobile.v3.runnable.StoreMangaRunnable
import com.bramelix.app.mobile.v3.runnable.StorePageRunnable
import com.bramelix.app.mobile.v3.runnable.handler.BaseDatabaseHandler
import com.bramelix.app.mobile.v3.activity.ui.downloaded.DownloadedFragment
import com.bramelix.app.mobile.v3.start.AppHost
import com.bramelix.app.mobile.v3.util.Constant
import com.bramelix.app.mobile.v3.util.DatabaseMigration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DatabaseTest {
    /**
     * The stage string is passed to every runnable and handler, and the handler receives it back
     * in execute.
     */
    private val stage = "test"

    @Test
    fun mangaWithTwoChaptersIsStoredListedReadAndDeleted() {
        val db = open()
        // Manga id 7 has chapters 71 and 72, first and last chapter ids 71 and 72, and one genre
        // entry; the other positional fields are left null or default.
        val manga = Manga(7, "Tide", null, null, null, null, 2020, "Sea", null, "Ann", "English", 1, null,
            "Ongoing", false, listOf(Chapter(71, 1, "One", null), Chapter(72, 2, "Two", null)),
            71, 72, null, listOf(Entry("1", "Action")), null)
        onWorker(StoreMangaRunnable(stage, db, manga))
        // The chapters are stored under manga id 7 as a Long, matching the chapter ids the detail
        // query returns as Longs.
        onWorker(StoreChapterRunnable(stage, db, null, manga.chapters, 7L))
        // Chapter 71's pages are stored out of order, 712 (number 2) before 711 (number 1); the
        // read below expects 711, 712, so the page query must order them and not keep insertion
        // order.
        onWorker(StorePageRunnable(stage, db, listOf(page(712, 71, 2), page(711, 71, 1), page(721, 72, 1))))

        assertEquals(listOf("Tide"), listed())
        val detail = result { GetDownloadedMangaDetailRunnable(stage, db, 7, it) }
        assertEquals("Tide", detail.manga!!.title)
        // The chapter ids are sorted before comparing because the order of the detail query is not
        // what is tested.
        assertEquals(listOf(71L, 72L), detail.chapters!!.map { it.chapterId }.sortedBy { it })
        val first = result { GetDownloadedPagesRunnable(stage, db, 71, it) }
        assertEquals(listOf(711, 712), first.pages!!.map { it.pageId })
        // For chapter 71 the next chapter is 72; for chapter 72, the last one, nextChapterId is
        // null.
        assertEquals(72L, first.nextChapterId)
        assertNull(result { GetDownloadedPagesRunnable(stage, db, 72, it) }.nextChapterId)

        onWorker(DeleteDownloadedMangaRunnable(stage, db, 7))
        assertEquals(listOf<String>(), listed())
        // After the delete, the detail query still returns a result, but with an empty chapter
        // list, and chapter 71's pages are gone.
        assertEquals(0, result { GetDownloadedMangaDetailRunnable(stage, db, 7, it) }.chapters!!.size)
        assertEquals(0, result { GetDownloadedPagesRunnable(stage, db, 71, it) }.pages!!.size)
        db.close()
    }

    @Test
    fun version4DatabaseIsMigratedTo5() {
        // The version-4 schema is written by hand on the app's own database file, so the builder
        // in open() finds an older version and has to run MIGRATION_4_5.
        val file = AppHost.context.getDatabasePath(Constant.DATABASE_NAME)
        file.parentFile!!.mkdirs()
        SQLiteDatabase.openOrCreateDatabase(file, null).apply {
            execSQL("CREATE TABLE `MangaModel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `manga_id` INTEGER NOT NULL, `title` TEXT NOT NULL, `chapter` TEXT, `coverPath` TEXT, `remarks` TEXT, `source` TEXT, `published_year` INTEGER, `sinopsys` TEXT, `last_update` TEXT, `author` TEXT, `language` TEXT, `language_id` INTEGER, `rating` INTEGER, `completion` TEXT, `bookmarked` INTEGER, `chapters` TEXT, `first_chapter_id` INTEGER, `last_chapter_id` INTEGER, `source_total_view` INTEGER, `genre` TEXT)")
            execSQL("CREATE UNIQUE INDEX `index_MangaModel_manga_id` ON `MangaModel` (`manga_id`)")
            execSQL("CREATE INDEX `index_MangaModel_title` ON `MangaModel` (`title`)")
            execSQL("CREATE TABLE `chapter_tbl` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `chapterId` INTEGER, `mangaId` INTEGER, `chapterNumber` INTEGER, `title` TEXT)")
            execSQL("CREATE UNIQUE INDEX `index_chapter_tbl_chapterId` ON `chapter_tbl` (`chapterId`)")
            execSQL("CREATE INDEX `index_chapter_tbl_mangaId` ON `chapter_tbl` (`mangaId`)")
            execSQL("CREATE INDEX `index_chapter_tbl_chapterNumber` ON `chapter_tbl` (`chapterNumber`)")
            execSQL("CREATE TABLE `genre_tbl` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `genreId` TEXT, `title` TEXT, `updatedDate` TEXT)")
            execSQL("CREATE UNIQUE INDEX `index_genre_tbl_genreId_title` ON `genre_tbl` (`genreId`, `title`)")
            execSQL("CREATE TABLE `page` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `pageId` INTEGER, `chapter_id` INTEGER, `source` TEXT, `remarks` TEXT, `picture` TEXT, `pages` INTEGER)")
            execSQL("CREATE INDEX `index_page_chapter_id` ON `page` (`chapter_id`)")
            // One row sets only the NOT NULL columns, so every other column of the old row is
            // null.
            execSQL("INSERT INTO `MangaModel` (`manga_id`, `title`) VALUES (3, 'Old')")
            // Room reads the SQLite user version as the schema version; setting it to 4 selects
            // the 4-to-5 migration.
            version = 4
            close()
        }
        val db = open()
        assertEquals(listOf("Old"), listed())
        // The version-4 MangaModel table has no http_header column, so the migrated row must read
        // back with http_header null.
        assertNull(result { GetDownloadedMangaDetailRunnable(stage, db, 3, it) }.manga!!.http_header)
        db.close()
    }

    /** The database the app builds (BaseActivity.createDatabase), on its file. */
    private fun open(): BramelixDatabase =
        Room.databaseBuilder(AppHost.context, BramelixDatabase::class.java, Constant.DATABASE_NAME)
            .addMigrations(DatabaseMigration.MIGRATION_4_5).fallbackToDestructiveMigration().build()

    /**
     * Builds a Page with the given id, chapter and page number, a path of "/p/" plus the id, and
     * the remaining fields null.
     */
    private fun page(id: Int, chapterId: Int, number: Int) = Page(id, chapterId, "/p/$id", null, null, number, null, null)

    /** Room refuses the main thread: runs [r] on a worker and waits for it. */
    private fun onWorker(r: Runnable) = Thread(r).apply { start(); join() }

    /** The titles DownloadedFragment lists (it runs GetDownloadedMangaRunnable on the app's runner). */
    private fun listed(): List<String> {
        // A bare AppCompatActivity set up through its lifecycle hosts the fragment, so no app
        // navigation is involved.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = DownloadedFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // The wait ends when the fragment's loading flag clears; the extra idle then lets the
        // RecyclerView lay out its rows, because only attached children are read below.
        AppHost.idleUntil { !fragment.loading }
        AppHost.idleFor(200)
        // Only laid-out child views are read, so a list longer than the screen would be cut short.
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.txtMangaTitle).text.toString() }
    }

    private fun result(make: (BaseDatabaseHandler) -> Runnable): RoomResult {
        // The handler sets got on the worker thread; join() in onWorker makes the write visible
        // here.
        var got: RoomResult? = null
        val handler = object : BaseDatabaseHandler(stage) {
            override fun execute(stage: String, result: RoomResult) { got = result }
        }
        onWorker(make(handler))
        // The !! fails the test if the runnable never called the handler.
        return got!!
    }
}
