/*
 * Downloads a manga's chapters and page images to device storage without a UI, as a chain of
 * asynchronous steps. Each step hands work to a database runnable or an API call, and the result
 * comes back through execute, which picks the next step by resp.stage. After the manga, its cover
 * and its chapters are stored, a profiling pass walks the chapters from last to first, recording
 * page counts and fetching page lists that are not yet in the database. When the index drops below
 * zero, the HTTP header is obtained and a download pass walks the chapters again from last to
 * first, fetching only the page images missing from storage, one request at a time. indexChapter,
 * flagProfilingPages and http_header are the shared state that tells each callback where the walk
 * is; stage, message, progress and mapDownload expose status.
 */
package com.bramelix.app.mobile.v3.runnable

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.provider.DocumentsContract

import androidx.documentfile.provider.DocumentFile

import com.google.gson.Gson
import com.bramelix.app.mobile.v3.bean.ApiStorage
import com.bramelix.app.mobile.v3.bean.Chapter
import com.bramelix.app.mobile.v3.bean.Config
import com.bramelix.app.mobile.v3.bean.DownloadDto
import com.bramelix.app.mobile.v3.bean.KeyValue
import com.bramelix.app.mobile.v3.bean.Manga
import com.bramelix.app.mobile.v3.bean.MangaCover
import com.bramelix.app.mobile.v3.bean.Page
import com.bramelix.app.mobile.v3.bean.RunnableResult
import com.bramelix.app.mobile.v3.bean.response.ResponsePage
import com.bramelix.app.mobile.v3.dao.BramelixDatabase
import com.bramelix.app.mobile.v3.handler.DownloadMangaHandler
import com.bramelix.app.mobile.v3.handler.GetPageHandler
import com.bramelix.app.mobile.v3.model.PageModel
import com.bramelix.app.mobile.v3.util.ApiUtil
import com.bramelix.app.mobile.v3.util.Constant
import com.bramelix.app.mobile.v3.util.FileUtil

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicInteger

import org.apache.commons.codec.binary.Base64
import org.apache.commons.lang3.StringUtils

/**
 * Constructor values are kept as mutable properties; database, config, context and pref are
 * nullable, and every step that needs one of them does nothing when it is null.
 */
class MangaDownloaderNoUiRunnable(var mangaId : Int, var database : BramelixDatabase?, var config : Config?,
                                  var context : Context?, var pref : SharedPreferences?, var sessionId : String?,
                                  var manga : Manga?, var mangaCover : MangaCover?) : CustomRunnable() {


    /**
     * stage and message hold the latest status set through updateStatus, for code that polls this
     * download.
     */
    var stage: String? = null
    var message: String? = null
    /**
     * Percent from 0 to 100; it is set to 100 on completion and recomputed by
     * calculateProgressPages.
     */
    var progress = 0
    /**
     * Set by terminate and cleared by run; in this class it is read only in doDownloadPage and
     * doDownloadPageDirect's caller, so a stop takes effect at the next page step, not in the
     * middle of a request.
     */
    var isTerminated: Boolean = false
    var currentDownloadChapter: Int = 0
    /**
     * Zero-based index of the page being handled in the current chapter.
     */
    var currentDownloadPage: Int = 0
    /**
     * Page count of the chapter being downloaded, set only in doDownloadPageDirect;
     * calculateProgressPages divides by it.
     */
    var totalPagesInChapter: Int = 0
    /**
     * Counts down through chapters: storeChapters sets it to chapters.size, each finished chapter
     * decrements it, and a negative value ends a pass. Callbacks read
     * chapters[indexChapter.get()], so it must not change between a request and its result.
     */
    var indexChapter : AtomicInteger = AtomicInteger(0)
    var chapters : List<Chapter> = ArrayList()
    /**
     * Per-chapter progress keyed by chapter_id, maintained only through updateMapDownload.
     */
    var mapDownload : MutableMap<Long, DownloadDto> = hashMapOf()
    var state = Constant.RUNNABLE_STATE_STOPPED
    /**
     * True during the profiling pass; getPageImagesByChapter sets it to false, and from then on
     * execute takes the download-pass branches.
     */
    var flagProfilingPages = true
    /**
     * Null means the image header is not known yet, which makes doDownloadPageDirect load it from
     * the database first; the first header captured is kept and saved as JSON.
     */
    var http_header : List<KeyValue>? = null


    /**
     * Receives every asynchronous result and continues the chain, choosing a branch by resp.stage
     * compared case-insensitively.
     */
    override fun execute(resp: RunnableResult) {
        when {
            StringUtils.equalsIgnoreCase(Constant.REQUEST_STAGE_STORE_CHAPTER, resp.stage) -> {
                // storeChapters left the index one past the end, so this points at the last
                // chapter; for example, 5 chapters give index 4.
                indexChapter.getAndDecrement()
                getPagesByChapters("C")
            }
            // Stored pages of the current chapter. An empty list fetches the page list from the
            // API in either pass. A non-empty list while profiling only records the page total and
            // moves to the previous chapter.
            StringUtils.equalsIgnoreCase(Constant.REQUEST_STAGE_GET_DOWNLOADED_PAGE, resp.stage) -> {
                if (resp.pages != null) {
                    if (resp.pages!!.isNotEmpty()) {
                        if (flagProfilingPages) {
                            updateMapDownload(this.chapters[indexChapter.get()].chapter_id, resp.pages!!.size, 0, "set total page")
                            indexChapter.getAndDecrement()
                            getPagesByChapters("D")
                        } else {
                            getPageImagesByChapter()
                        }
                    } else {
                        downloadPagesByChapter(indexChapter.get())
                    }
                } else {
                    if (flagProfilingPages) {
                        downloadPagesByChapter(indexChapter.get())
                    } else {
                        getPageImagesByChapter()
                    }
                }
            }
            // Reached only from checkAndUpdateHttpHeader; only the header is taken from this
            // response, and then the download pass starts.
            StringUtils.equalsIgnoreCase(Constant.REQUEST_STAGE_GET_PAGES_TO_GET_HTTP_HEADER, resp.stage) -> {
                val ret = resp.resp as ResponsePage
                if (http_header == null) {
                    http_header = ret.http_header
                    database?.mangaDao()?.updateHeader(mangaId.toString(),
                        Gson().toJson(ret.http_header)
                    )
                }
                beginDownloadPages(true)
            }
            StringUtils.equalsIgnoreCase(Constant.REQUEST_STAGE_GET_PAGES, resp.stage) -> {
                // While profiling, the fetched pages are stored, the chapter's total is recorded
                // and the walk moves to the previous chapter.
                if (flagProfilingPages) {
                    val ret = resp.resp as ResponsePage
                    if (http_header == null) {
                        http_header = ret.http_header
                        database?.mangaDao()?.updateHeader(mangaId.toString(),
                            Gson().toJson(ret.http_header)
                        )
                    }
                    storePagesToDB(ret.data)
                    updateMapDownload(this.chapters[indexChapter.get()].chapter_id, ret.data.size, 0, "after store page to db")
                    indexChapter.getAndDecrement()
                    getPagesByChapters("E")
                } else {
                    // In the download pass the chapter's pages are fetched from index 0; an empty
                    // list makes doDownloadPage finish the chapter at once.
                    if (resp.pages != null && resp.chapter != null && resp.chapter!!.chapter_id != null) {
                        val pages : MutableList<PageModel> = mutableListOf()
                        pages.addAll(resp.pages!!)
                        downloadPageImagesByChapter(pages)
                    } else {
                        downloadPageImagesByChapter(mutableListOf())
                    }
                }
            }
            // Page storage results need no follow-up, so profiling does not wait for the write.
            StringUtils.equalsIgnoreCase(Constant.REQUEST_STAGE_STORE_PAGE, resp.stage) -> {
            }
            // Result of one image request: on success the image is stored under mangaId, chapterId
            // and pageId, and the walk continues at counter + 1 in the page list carried by
            // apiStorage.
            StringUtils.equalsIgnoreCase(Constant.REQUEST_STAGE_GET_PAGE_PICTURE_DIRECT, resp.stage) -> {
                if (resp.isTimeout != true) {
                    if (resp.inputStream != null && resp.apiStorage != null) {
                        if (resp.apiStorage!!.chapterId != null && resp.apiStorage!!.pageId != null && this.config != null && this.context != null) {
                            FileUtil().storePageIntoStorage(this.mangaId, resp.apiStorage!!.chapterId!!, resp.apiStorage!!.pageId!!, resp.inputStream!!, this.config!!, this.context!!)
                        }
                        if (resp.apiStorage!!.pages != null) {
                            val pages : MutableList<PageModel> = mutableListOf()
                            pages.addAll(resp.apiStorage!!.pages!!)

                            doDownloadPage(pages, resp.apiStorage!!.counter!! + 1, 0)
                            updateMapDownload(resp.apiStorage!!.chapterId!!.toLong(), pages.size, resp.apiStorage!!.counter!! + 1, "direct 2")
                        }
                    }
                } else {
                    if (resp.apiStorage != null && resp.apiStorage!!.pages != null && resp.apiStorage!!.counter != null) {
                        // A failed page is requested again at the same index, counting tries in
                        // apiStorage.retry; after LIMIT_RETRY tries it is skipped.
                        val retry = (resp.apiStorage!!.retry ?: 0) + 1
                        // For example, a first timeout carries retry null, which gives 1, so the
                        // same counter is requested again with retry 1.
                        if (retry < Constant.LIMIT_RETRY) {
                            this.doDownloadPage(resp.apiStorage!!.pages!!, resp.apiStorage!!.counter!!, retry)
                        } else {
                            this.doDownloadPage(resp.apiStorage!!.pages!!, resp.apiStorage!!.counter!! + 1, 0)
                        }
                    }
                }
            }
            StringUtils.equalsIgnoreCase(Constant.REQUEST_STAGE_GET_MANGA_BY_ID, resp.stage) -> {
                // Restores the header saved during profiling (none saved: no extra headers), then
                // resumes at the page index carried in resp.counter.
                this.http_header = resp.mangaModel?.http_header?.let { Gson().fromJson(it, Array<KeyValue>::class.java)?.toList() } ?: listOf()
                if (resp.counter != null && resp.pages != null) {
                    val pages : MutableList<PageModel> = mutableListOf()
                    pages.addAll(resp.pages!!)
                    doDownloadPage(pages, resp.counter!!, 0)
                }
            }
        }
    }

    /**
     * Rounds (currentDownloadPage + 1) * 100 / totalPagesInChapter half-even to a whole percent;
     * page index 2 of 8 gives 300 / 8 = 37.5, which becomes 38. A totalPagesInChapter of 0 makes
     * the division throw ArithmeticException.
     */
    fun calculateProgressPages() {
        this.progress = BigDecimal((this.currentDownloadPage + 1)).multiply(BigDecimal(100)).divide(
            BigDecimal(this.totalPagesInChapter), 0, RoundingMode.HALF_EVEN).intValueExact()
    }

    fun terminate() {
        this.isTerminated = true
    }

    /**
     * An existing entry gets totalPage (null clears it) and currentDownloadPage (null becomes 0).
     * A chapter with no entry only gets a new DownloadDto with null values and the numbers passed
     * are dropped, which is why getPagesByChapters first calls this with "init". A null chapterId
     * with no entry throws on the !!.
     */
    fun updateMapDownload(chapterId : Long?, totalPage : Int?, currentDownloadPage : Int?, label : String) {
        val download = this.mapDownload[chapterId]
        if (download != null) {
            download.totalPage = totalPage
            if (currentDownloadPage != null) {
                download.currentDownloadPage = currentDownloadPage
            } else {
                download.currentDownloadPage = 0
            }
        } else {
            this.mapDownload[chapterId!!] = DownloadDto(chapterId, null, null)
        }
    }

    /**
     * Runs on the shared Constant.runner; execute has no branch for REQUEST_STAGE_STORE_MANGA, so
     * this result does not drive the chain.
     */
    fun storeMangaToDb(manga: Manga) {
        if (this.database != null) {
            Constant.runner.execute(
                StoreMangaRunnable(
                    Constant.REQUEST_STAGE_STORE_MANGA,
                    this.database!!,
                    manga,
                    this
                )
            )
        }
    }

    fun storeMangaCover() {
        if (this.mangaCover != null && this.mangaCover!!.content != null) {
            this.storeCoverIntoStorage(
                this.mangaId,
                this.mangaCover!!.content!!
            )
        }
    }

    /**
     * Writes the base64 cover as a JPG named CONST_COVER into a folder named after mangaId under
     * the chosen document tree, creating the folder when needed. An existing cover file is left as
     * it is. Exceptions are caught and ignored, so a cover failure does not stop the download.
     */
    fun storeCoverIntoStorage(mangaId: Int?, ct: String) {
        try {
            this.config?.let { cfg ->
                val uriSelectedFolder = Uri.parse(cfg.storagePath)
                // fails when the storage path is not a document tree
                val docId: String = DocumentsContract.getTreeDocumentId(uriSelectedFolder)
                this.context?.let {
                    val select = DocumentFile.fromTreeUri(it, uriSelectedFolder)
                    if (select != null) {
                        // findFile matches by display name, so a folder made by an earlier run for
                        // this manga is reused.
                        var dest = select.findFile(mangaId.toString())
                        if (dest == null) {
                            dest = select.createDirectory(mangaId.toString())
                        }
                        if (dest != null && dest.exists()) {
                            val fileName = Constant.CONST_COVER + "." + Constant.CONST_EXT_JPG
                            val file = dest.findFile(fileName)
                            if (file == null || !file.exists()) {
                                val fileData: ByteArray = Base64.decodeBase64(ct.toByteArray())
                                FileUtil().writeFile(
                                    dest,
                                    fileName,
                                    fileData,
                                    it
                                )
                            }
                        }
                    }
                }
            }
        } catch (e : Exception) {
        }
    }

    fun storeChapters(chapters: List<Chapter>) {
        if (this.manga != null) {
            // One past the last chapter, because the STORE_CHAPTER callback decrements before the
            // first chapter is read.
            this.indexChapter = AtomicInteger(chapters.size)
            if (this.database != null) {
                Constant.runner.execute(
                    StoreChapterRunnable(
                        Constant.REQUEST_STAGE_STORE_CHAPTER,
                        this.database!!,
                        null,
                        chapters,
                        this.manga!!.manga_id.toLong(),
                        this
                    )
                )
            }
        }
    }

    /**
     * Moves to the chapter at the current index. A negative index ends the profiling walk (the
     * download pass begins, or with no chapters the download is complete) or the download pass
     * (the download is complete).
     */
    fun getPagesByChapters(label: String) {
        val index = this.indexChapter.get()
        if (index >= 0) {
            // Creates this chapter's entry so that later updateMapDownload calls for it are
            // recorded.
            this.updateMapDownload(this.chapters[index].chapter_id, null, null, "init")
            val chapterId = this.chapters[index].chapter_id
            if (chapterId != null) {
                if (database != null) {
                    // The result returns through execute as REQUEST_STAGE_GET_DOWNLOADED_PAGE, in
                    // either pass.
                    Constant.runner.execute(
                        GetDownloadedPagesRunnable(
                            Constant.REQUEST_STAGE_GET_DOWNLOADED_PAGE,
                            this.database!!,
                            chapterId.toInt(),
                            GetPageHandler(
                                Constant.REQUEST_STAGE_GET_DOWNLOADED_PAGE,
                                null,
                                null,
                                this
                            )
                        )
                    )
                }
            }
        } else if (this.flagProfilingPages && this.chapters.isNotEmpty()) {
            // Profiling has passed the first chapter.
            this.beginDownloadPages(false)
        } else {
            // The download pass is past the last chapter: the download is complete.
            this.progress = 100
            this.state = Constant.RUNNABLE_STATE_STOPPED
            this.updateStatus(Constant.RUNNABLE_STAGE_STOPPED, "Download Completed!")
            // Removes this manga from the global download registry, keyed by its id as a string.
            Constant.MAP_DOWNLOAD.remove(this.mangaId.toString())
        }
    }

    /**
     * With false it goes through checkAndUpdateHttpHeader, which comes back here with true. With
     * true it restarts the index at the last chapter and starts the download pass.
     */
    fun beginDownloadPages(isHeaderReady : Boolean) {
        if (!isHeaderReady) {
            this.checkAndUpdateHttpHeader()
        } else {
            this.indexChapter = AtomicInteger(this.chapters.size - 1)
            this.getPageImagesByChapter()
        }
    }

    fun checkAndUpdateHttpHeader() {
        if (this.http_header != null) {
            // already have http header - continue downloading pages
            this.beginDownloadPages(true)
        } else {
            // fetch the pages of the last chapter to obtain the http header
            val chapterId = this.chapters[this.chapters.size - 1].chapter_id
            if (chapterId != null) {
                val handler =
                    DownloadMangaHandler(Constant.REQUEST_STAGE_GET_PAGES_TO_GET_HTTP_HEADER, this, null)

                if (this.config != null && this.pref != null) {
                    val api = ApiUtil()
                    // Requests the first page batch of that chapter (FIRST_PAGE, MAX_SIZE) with
                    // the adult filter from config; execute keeps only the header from this
                    // response.
                    api.callApi(
                        String.format(
                            Constant.ENDPOINT_API_GET_PAGES,
                            config!!.adultFilter,
                            chapterId,
                            Constant.FIRST_PAGE,
                            Constant.MAX_SIZE
                        ),
                        Constant.METHOD_GET,
                        Constant.REQUEST_STAGE_GET_PAGES_TO_GET_HTTP_HEADER,
                        this.sessionId,
                        null,
                        null,
                        this.pref!!,
                        handler
                    )
                }
            }
        }
    }

    /**
     * Fetches one chapter's page list from the API; the response returns as
     * REQUEST_STAGE_GET_PAGES and is handled by the branch for the current pass. An index outside
     * chapters moves on to the previous chapter.
     */
    fun downloadPagesByChapter(index: Int) {
        if (index < this.chapters.size && index >= 0) {
            val chapterId = this.chapters[index].chapter_id
            val handler = DownloadMangaHandler(Constant.REQUEST_STAGE_GET_PAGES, this, null)

            if (this.pref != null && this.config != null) {
                val api = ApiUtil()
                api.callApi(
                    String.format(
                        Constant.ENDPOINT_API_GET_PAGES,
                        config!!.adultFilter,
                        chapterId,
                        Constant.FIRST_PAGE,
                        Constant.MAX_SIZE
                    ),
                    Constant.METHOD_GET,
                    Constant.REQUEST_STAGE_GET_PAGES,
                    this.sessionId,
                    null,
                    null,
                    this.pref!!,
                    handler
                )
            }
        } else {
            this.indexChapter.getAndDecrement()
            this.getPagesByChapters("A")
        }
    }

    fun storePagesToDB(pages : List<Page>) {
        if (database != null) {
            // The STORE_PAGE callback does nothing, so the walk goes on without waiting for this
            // write.
            Constant.runner.execute(
                StorePageRunnable(
                    Constant.REQUEST_STAGE_STORE_PAGE,
                    this.database!!,
                    pages,
                    this
                )
            )
        }
    }

    /**
     * First step of a chapter's download: it loads the stored pages of the current chapter. The
     * runnable gets REQUEST_STAGE_GET_PAGES and its handler REQUEST_STAGE_GET_DOWNLOADED_PAGE;
     * execute handles both stages for the download pass.
     */
    fun getPageImagesByChapter() {
        val currentChapter = this.indexChapter.get()
        this.flagProfilingPages = false
        if (currentChapter < chapters.size && currentChapter >= 0) {
            this.updateStatus(Constant.RUNNABLE_DOWNLOADING_PAGES, "[Step 5] Downloading chapter " + this.chapters[currentChapter].title.toString())
            val chapter = this.chapters[currentChapter]
            if (chapter.chapter_id != null) {
                if (database != null) {
                    Constant.runner.execute(
                        GetDownloadedPagesRunnable(
                            Constant.REQUEST_STAGE_GET_PAGES,
                            this.database!!,
                            chapter.chapter_id!!.toInt(),
                            GetPageHandler(
                                Constant.REQUEST_STAGE_GET_DOWNLOADED_PAGE,
                                null,
                                null,
                                this
                            )
                        )
                    )
                }
            }
        }
    }

    fun downloadPageImagesByChapter(pages : List<PageModel>) {
        this.doDownloadPage(pages, 0, 0)
    }


    /**
     * Steps through pages from pageIndex. A page whose file is already in storage is skipped by
     * recursing to the next index, and the first missing page goes to doDownloadPageDirect, whose
     * callback resumes here. Past the last page the chapter is done and the walk moves to the
     * previous chapter. Nothing happens while terminated or when indexChapter is negative.
     */
    fun doDownloadPage(pages: List<PageModel>, pageIndex: Int, retry : Int?) {
        this.currentDownloadPage = pageIndex
        if (!this.isTerminated && this.indexChapter.get() >= 0) {
            if (pageIndex < pages.size) {
                this.updateStatus(
                    Constant.RUNNABLE_DOWNLOADING_PAGES,
                    "[Step 5] Downloading chapter " + this.chapters[this.indexChapter.get()].title.toString() + ", page #" + (pageIndex + 1) + " of " + pages.size.toString()
                )
                val page = pages[pageIndex]

                if (config != null && context != null) {
                    val file =
                        FileUtil().loadPageFromStorage(this.mangaId, page.chapterId!!, page.pageId!!, config!!, context!!)
                    if (file != null) {
                        // The file is opened only to test that it exists, so it is closed at once.
                        file.close()
                        this.updateMapDownload(page.chapterId!!.toLong(), pages.size, pageIndex + 1, "downloaded")
                        this.doDownloadPage(pages, pageIndex + 1, 0)
                    } else {
                        if (!this.isTerminated) {
                            this.doDownloadPageDirect(pages, pageIndex, page, retry)
                        }
                    }
                }
            } else {
                this.indexChapter.getAndDecrement()
                this.getPagesByChapters("B")
            }
        }
    }

    /**
     * Requests one page image. ApiStorage carries the header, ids, page list, index and retry
     * count, so the GET_PAGE_PICTURE_DIRECT callback can continue or retry without other state.
     */
    fun doDownloadPageDirect(pages: List<PageModel>, pageIndex: Int, page : PageModel, retry : Int? = 0) {
        this.currentDownloadPage = pageIndex
        this.totalPagesInChapter = pages.size
        if (http_header != null) {
            // The counter lives in Constant, not in this instance: after LIMIT_HTTP_REQ requests
            // it resets and this thread sleeps for DELAY_HTTP_REQ before sending the next request.
            if (Constant.COUNTER_HTTP_REQ >= Constant.LIMIT_HTTP_REQ) {
                Constant.COUNTER_HTTP_REQ = 0
                Thread.sleep(Constant.DELAY_HTTP_REQ)
            }

            Constant.COUNTER_HTTP_REQ++

            if (page.source != null) {
                // A page without a source sends no request.
                val storage = ApiStorage()
                storage.header = this.http_header
                storage.mangaId = this.mangaId
                storage.chapterId = page.chapterId
                storage.pageId = page.pageId
                storage.pages = pages
                storage.counter = pageIndex
                storage.retry = retry

                if (pref != null) {
                    val handler =
                        DownloadMangaHandler(Constant.REQUEST_STAGE_GET_PAGE_PICTURE_DIRECT, this, storage)
                    val api = ApiUtil()
                    api.callApi(
                        page.source!!,
                        Constant.METHOD_GET_MEDIA,
                        Constant.REQUEST_STAGE_GET_PAGE_PICTURE_DIRECT,
                        sessionId,
                        null,
                        storage,
                        pref!!,
                        handler
                    )
                }


            }
        } else {
            // With no header, the saved manga row is loaded; its callback sets http_header (an
            // empty list if none was saved) and restarts doDownloadPage at pageIndex with retry 0.
            if (this.database != null) {
                Constant.runner.execute(
                    GetDownloadedMangaByIdRunnable(
                        Constant.REQUEST_STAGE_GET_MANGA_BY_ID,
                        this.database!!,
                        this.mangaId.toString(),
                        pageIndex,
                        pages,
                        this
                    )
                )
            }
        }
    }


    fun updateStatus(status : String, message : String?) {
        stage = status
        this.message = message
    }

    // ============================================ download manga ======================================================================
    fun isRunning() : Boolean {
        return StringUtils.equalsIgnoreCase(Constant.RUNNABLE_STATE_RUNNING, this.state)
    }

    /**
     * Starts the chain: it stores the manga and its cover, then stores the chapters, whose
     * callback starts profiling; all later work runs in execute. Exceptions here are caught and
     * ignored.
     */
    fun processDownload() {
        try {
            this.updateStatus(Constant.RUNNABLE_STAGE_INITIALIZING, "[Step 1] Initializing Download")

            if (this.manga != null) {

                updateStatus(Constant.RUNNABLE_STAGE_INITIALIZING, "[Step 1] Store Manga")
                storeMangaToDb(this.manga!!)

                updateStatus(Constant.RUNNABLE_STAGE_INITIALIZING, "[Step 2] Store Manga Cover")
                storeMangaCover()

                updateStatus(Constant.RUNNABLE_STAGE_INITIALIZING, "[Step 3] Store Chapters")
                val chapters = this.manga!!.chapters
                // Without chapters, storeChapters is not called, so no callback follows and the
                // walk never starts.
                if (chapters != null) {

                    this.chapters = chapters
                    storeChapters(chapters)
                }
            }
        } catch (e : Exception) {
        }
    }

    /**
     * Clears an earlier terminate, so the same instance can be run again, and marks it running
     * before starting.
     */
    override fun run() {
        this.isTerminated = false
        this.state = Constant.RUNNABLE_STATE_RUNNING
        this.processDownload()
    }

}
