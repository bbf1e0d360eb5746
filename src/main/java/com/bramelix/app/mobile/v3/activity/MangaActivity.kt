/*
 * Shows one manga's detail screen: metadata, cover, chapter list, bookmark buttons, a download
 * button and a live download-progress row. initComponent picks one of three data sources. These
 * are a manga carried over in Temp, a database query for downloaded manga (answered in
 * databaseHandler), or the detail API (answered in apiHandler), and all three end in
 * successGetManga. successGetManga inflates a fresh layout and, once it is measured, hands the
 * response to loadMangaDetail. Chapter lists come in pages: loadChapterList requests the next page
 * and apiHandler feeds the reply back to it. Downloads are tracked app-wide in
 * Constant.mangaDownloaderRunnable, and refreshDownloadStatus polls it every second while a status
 * row is shown.
 */
package com.bramelix.app.mobile.v3.activity

import android.content.Intent
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.NotificationCompat

import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import com.bramelix.app.mobile.v3.R
import com.bramelix.app.mobile.v3.bean.ApiStorage
import com.bramelix.app.mobile.v3.bean.Chapter
import com.bramelix.app.mobile.v3.bean.Config
import com.bramelix.app.mobile.v3.bean.Data
import com.bramelix.app.mobile.v3.bean.DataRunnable
import com.bramelix.app.mobile.v3.bean.Manga
import com.bramelix.app.mobile.v3.bean.MangaCover
import com.bramelix.app.mobile.v3.bean.RoomResult
import com.bramelix.app.mobile.v3.bean.request.BaseRequest
import com.bramelix.app.mobile.v3.bean.request.RequestBookmark
import com.bramelix.app.mobile.v3.bean.response.BaseResponse
import com.bramelix.app.mobile.v3.bean.response.Entry
import com.bramelix.app.mobile.v3.bean.response.ResponseBookmark
import com.bramelix.app.mobile.v3.bean.response.ResponseChapterList
import com.bramelix.app.mobile.v3.bean.response.ResponseDetailManga
import com.bramelix.app.mobile.v3.bean.response.Status
import com.bramelix.app.mobile.v3.runnable.DownloadStatusRunnable
import com.bramelix.app.mobile.v3.runnable.GetDownloadedMangaDetailRunnable
import com.bramelix.app.mobile.v3.runnable.MangaDownloaderNoUiRunnable
import com.bramelix.app.mobile.v3.runnable.StoreMangaRunnable
import com.bramelix.app.mobile.v3.runnable.handler.GetDownloadedMangaDetailHandler
import com.bramelix.app.mobile.v3.util.ConfigLoader
import com.bramelix.app.mobile.v3.util.Constant
import com.bramelix.app.mobile.v3.util.MangaPageHistoryUtil
import com.bramelix.app.mobile.v3.util.SessionLoader
import com.bramelix.app.mobile.v3.util.Temp

import java.io.InputStream
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.ParseException
import java.util.Date
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import org.apache.commons.lang3.StringUtils

/**
 * Most view fields are lateinit and are bound only by initMangaLayout. Bookmark results,
 * refreshDownloadStatus and loadChapterList therefore depend on a layout having been inflated
 * first.
 */
class MangaActivity : BaseActivity() {

    private lateinit var executor: ExecutorService
    private lateinit var scrollMain: ScrollView
    private lateinit var imgLoading: ImageView
    private lateinit var layoutLoading: LinearLayout
    private lateinit var imageManga: ImageView
    private lateinit var imgBackground: ImageView
    private lateinit var txtMangaTitle: TextView
    private lateinit var txtMangaLastUpdate: TextView
    private lateinit var txtMangaCategory: TextView
    private lateinit var txtMangaDescription: TextView
    private lateinit var txtMangaAuthor: TextView
    private lateinit var txtMangaStatus: TextView
    private lateinit var txtViewCount: TextView
    private lateinit var labelViewCount: TextView
    private lateinit var labelRating: TextView
    private lateinit var ratingBar: RatingBar
    private lateinit var layoutChapter: LinearLayout
    private lateinit var layoutMangaDetail: LinearLayout
    private lateinit var rowDetail: LinearLayout
    /**
     * Null whenever no download status row is on screen. loadMangaDetail and refreshDownloadStatus
     * read it to tell whether a row already exists, and clearing it marks the row as gone.
     */
    var layoutDownloadStatus: View? = null
    private lateinit var btnRead: ImageButton
    private lateinit var btnFavourite: ImageButton
    private lateinit var btnRemoveFavourite: ImageButton
    private lateinit var btnDownload: ImageButton
    private lateinit var layoutDetail: LinearLayout
    private lateinit var layoutMain: LinearLayout

    /**
     * First chapter id of the displayed manga, set by loadMangaDetail. btnRead falls back to it
     * when there is no reading history for the manga.
     */
    private var firstChapter: Long? = null
    /**
     * True when the screen is opened for a downloaded manga. Data then comes from the local
     * database, and the bookmark and download controls stay hidden.
     */
    private var downloaded: Boolean = false
    /**
     * Taken from the launching intent. Later code reads it with !!, so the intent is expected to
     * carry it.
     */
    private var mangaId: Int? = null
    var mangaJson: String? = null
    /**
     * Set from Temp in onCreate and replaced by whatever loadMangaDetail displays. loadChapterList
     * reads its first_chapter_id and manga_id for paging.
     */
    var manga: Manga? = null

    /**
     * Cover from the detail response or from the Temp manga. handleDownload passes it to the
     * downloader as mangaCover.
     */
    var attachmentPicture: MangaCover? = null
    var attachmentPictureJson: String? = null

    /**
     * Turns a database result for the downloaded-detail stage into the same ResponseDetailManga
     * shape the API returns. Other stages are ignored.
     */
    public override fun databaseHandler(roomResult: RoomResult) {
        try {
            if (StringUtils.equalsIgnoreCase(
                    Constant.REQUEST_STAGE_GET_DOWNLOADED_MANGA_DETAIL,
                    roomResult.stage
                )
            ) {
                // When the query found no manga, nothing is shown and no error is raised.
                roomResult.manga?.let {
                    val manga: Manga = Manga(mangaModel = it)

                    // Each stored chapter model is wrapped as a Chapter. When the query returned
                    // no chapters, manga.chapters is left as the Manga constructor set it.
                    roomResult.chapters?.let {
                        val chapters: MutableList<Chapter> = arrayListOf()

                        it.forEach { model ->
                            chapters.add(Chapter(chapter = model))
                        }

                        manga.chapters = chapters
                    }

                    // Genre arrives as Gson's untyped list of LinkedTreeMap, each map holding
                    // string "id" and "title" values. It is rebuilt as typed Entry objects before
                    // generateGenre reads it.
                    manga.genre?.let {
                        val genres: MutableList<Entry> = arrayListOf()

                        (manga.genre as List<LinkedTreeMap<String, Any>>).forEach { genreMap ->
                            val id: String = genreMap["id"] as String
                            val title: String = genreMap["title"] as String
                            val genre: Entry = Entry(id, title)

                            genres.add(genre)
                        }

                        manga.genre = genres
                    }

                    // Marking it successful with an empty Status lets the downloaded path reuse
                    // successGetManga unchanged.
                    val resp: ResponseDetailManga = ResponseDetailManga(
                        success = true,
                        status = Status(null, null),
                        data = Data(manga = manga)
                    )

                    // Posted to the UI thread because successGetManga inflates and binds views.
                    runOnUiThread {
                        successGetManga(resp)
                    }
                }
            }
        } catch (exception: Exception) {
            // Any failure while converting shows a generic error instead of a partly built screen.
            // An example is a genre map whose id is not a String, which makes the cast throw.
            runOnUiThread { showError(BaseResponse(false, null), null) }
        }
    }

    /**
     * Routes each finished text API call by its stage name, compared ignoring case. It parses the
     * body with Gson into that stage's response type. It then calls the matching success handler,
     * or showError with a stage-specific message when success is false. Stages it does not know
     * are ignored.
     */
    public override fun apiHandler(requestStage: String, response: String?, apiStorage: ApiStorage?) {
        try {
            if (StringUtils.equalsIgnoreCase(
                    Constant.REQUEST_STAGE_GET_MANGA_DETAIL,
                    requestStage
                )
            ) {
                val resp: ResponseDetailManga =
                    Gson().fromJson(response, ResponseDetailManga::class.java)

                if (resp.success) {
                    successGetManga(resp = resp)
                } else {
                    showError(resp, "Failed to load manga")
                }
            } else if (StringUtils.equalsIgnoreCase(
                    requestStage,
                    Constant.REQUEST_STAGE_ADD_FAVOURITE
                )
            ) {
                val resp: ResponseBookmark =
                    Gson().fromJson(response, ResponseBookmark::class.java)

                if (resp.success) {
                    successAddBookmark(resp = resp)
                } else {
                    showError(resp, "Failed to add bookmark")
                }
            } else if (StringUtils.equalsIgnoreCase(
                    requestStage,
                    Constant.REQUEST_STAGE_REMOVE_FAVOURITE
                )
            ) {
                val resp: ResponseBookmark =
                    Gson().fromJson(response, ResponseBookmark::class.java)

                if (resp.success) {
                    successRemoveBookmark(resp = resp)
                } else {
                    showError(resp, "Failed to remove bookmark")
                }
            } else if (StringUtils.equalsIgnoreCase(
                    requestStage,
                    Constant.REQUEST_STAGE_GET_CHAPTER_LIST
                )
            ) {
                val resp: ResponseChapterList =
                    Gson().fromJson(response, ResponseChapterList::class.java)

                if (resp.success) {
                    // A successful chapter-list reply without data adds no rows and issues no
                    // further page request, so paging ends there.
                    resp.data?.let {
                        loadChapterList(it)
                    }
                } else {
                    showError(resp, "Failed to load chapter list")
                }
            }
        } catch (exception: Exception) {
            // Gson parse errors and exceptions thrown inside the success handlers both end here
            // with a generic error.
            showError(BaseResponse(false, null), null)
        }
    }

    public override fun apiHandler(
        requestStage: String,
        response: InputStream?,
        apiStorage: ApiStorage?
    ) {
        TODO("Not yet implemented")
    }

    public override fun runnableHandler(requestStage: String, data: DataRunnable) {
        TODO("Not yet implemented")
    }

    public override fun refreshDownloadStatus(
        stage: String?,
        message: String?
    ) {
        // Fills the status row from the running download, and again every second until the
        // download is stopped.
        val status: View = layoutDownloadStatus ?: return
        // The shared downloader is read fresh on every tick, so a download started, replaced or
        // cleared elsewhere is noticed within a second.
        val runnable: MangaDownloaderNoUiRunnable? = Constant.mangaDownloaderRunnable
        // Each tick reposts itself, so this check is what ends the loop once the activity is gone.
        if (isDestroyed) return
        // The row is torn down when nothing is downloading, when the running download belongs to
        // another manga, or when the stage is STOPPED. The shared reference is cleared only when
        // it is this manga's download.
        if (runnable == null || runnable.mangaId != mangaId || StringUtils.equalsIgnoreCase(stage, Constant.RUNNABLE_STAGE_STOPPED)) {
            if (runnable?.mangaId == mangaId) Constant.mangaDownloaderRunnable = null
            rowDetail.removeView(status)
            layoutDownloadStatus = null
            btnDownload.visibility = View.VISIBLE
            return
        }
        btnDownload.visibility = View.GONE
        status.findViewById<TextView>(R.id.txtDownloadStatus).text = message
        // indexChapter counts down from the last chapter, so size - index is the chapter number.
        val chapters: Int = runnable.chapters.size
        // Example: with 10 chapters and indexChapter at 7, the row shows "Chapter #3 of 10" and
        // the chapter bar reads 30.
        val chapter: Int = chapters - runnable.indexChapter.get()
        status.findViewById<TextView>(R.id.txtProgressChapter).text = "Chapter #$chapter of $chapters "
        // currentDownloadPage is zero-based. Page index 4 of 20 shows "Page #5 of 20", and the
        // page bar reads 5 * 100 / 20 = 25.
        status.findViewById<TextView>(R.id.txtProgressPage).text =
            "Page #${runnable.currentDownloadPage + 1} of ${runnable.totalPagesInChapter} "
        // The size checks keep an empty chapter list, or a chapter with no known page count, from
        // dividing by zero. In those cases the bar keeps its previous value.
        if (chapters > 0) status.findViewById<ProgressBar>(R.id.progressBarChapter).progress = chapter * 100 / chapters
        if (runnable.totalPagesInChapter > 0) status.findViewById<ProgressBar>(R.id.progressBarPage).progress =
            (runnable.currentDownloadPage + 1) * 100 / runnable.totalPagesInChapter
        // The listener is reattached on every tick and captures the runnable read on that tick.
        status.findViewById<View>(R.id.btnStop).setOnClickListener {
            // Stop ends the download and its notification.
            runnable.terminate()
            Constant.downloadStatusRunnable?.stop()
            // Calling back with STOPPED takes the teardown branch at once instead of waiting for
            // the next tick.
            refreshDownloadStatus(Constant.RUNNABLE_STAGE_STOPPED, null)
        }
        // Schedules the next tick on the row's own view with the downloader's latest stage and
        // message. The loop ends when a tick tears the row down or the activity is destroyed.
        status.postDelayed({ refreshDownloadStatus(runnable.stage, runnable.message) }, 1000)
    }

    public override fun toFirstPage() {
        TODO("Not yet implemented")
    }

    public override fun toPrevPage() {
        TODO("Not yet implemented")
    }

    public override fun toNextPage() {
        TODO("Not yet implemented")
    }

    public override fun toLastPage() {
        TODO("Not yet implemented")
    }

    public override fun addPage() {
        TODO("Not yet implemented")
    }

    public override fun loadMoreData() {
        TODO("Not yet implemented")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme()
        setContentView(R.layout.activity_manga)
        val bundle: Bundle? = intent?.extras
        // The extras are cast directly, so PARAM_MANGA_ID must be stored as an Int and
        // PARAM_DOWNLOADED as a Boolean.
        bundle?.get(Constant.PARAM_MANGA_ID)?.let {
            mangaId = it as Int
        }
        bundle?.get(Constant.PARAM_DOWNLOADED)?.let {
            downloaded = it as Boolean
        }
        // A manga left in Temp by an earlier screen is used only when it is the one asked for.
        Temp.TEMP_MANGA?.takeIf { it.manga_id == mangaId }?.let {
            manga = it

            if (it.attachment_picture != null) {
                attachmentPicture = it.attachment_picture!!
            }
        }

        try {
            initComponent()
        } catch (exception: Exception) {

        }
    }

    /**
     * Binds the loading views, opens the database, records a history entry and then chooses where
     * the detail comes from. Downloaded manga come from the database, a manga taken from Temp is
     * shown directly, and anything else is fetched from the detail API.
     */
    @Throws(ParseException::class)
    fun initComponent() {
        layoutLoading = findViewById(R.id.layoutLoading)
        imgLoading = findViewById(R.id.imgLoading)
        scrollMain = findViewById(R.id.scrollMain)

        this.database = createDatabase()

        executor = Executors.newSingleThreadExecutor()

        // page and size fill the paging slots of the detail and chapter-list endpoints. A size of
        // 9999 asks for chapters in one large page, and loadChapterList advances page when more
        // may remain.
        this.page = 0
        this.size = 9999

        // Records that this manga was opened, with no chapter or page yet, in the session
        // preferences.
        mangaId?.let {
            MangaPageHistoryUtil.putHistory(
                manga_id = it.toLong(),
                chapter_id = null,
                page_id = null,
                history_time = Date(),
                pref = getSharedPreferences(
                    Constant.PREF_SESSION,
                    Constant.PREF_MODE
                )
            )
        }

        // The database result returns through GetDownloadedMangaDetailHandler to databaseHandler,
        // which builds the screen.
        if (downloaded) {
            database?.let {
                callDatabase(
                    GetDownloadedMangaDetailRunnable(
                        stage = Constant.REQUEST_STAGE_GET_DOWNLOADED_MANGA_DETAIL,
                        database = it,
                        mangaId = mangaId!!,
                        handler = GetDownloadedMangaDetailHandler(
                            Constant.REQUEST_STAGE_GET_DOWNLOADED_MANGA_DETAIL,
                            null,
                            this
                        )
                    )
                )
            }
        } else {
            // A manga handed over through Temp is shown at once with no network call. The return
            // skips the API request below.
            manga?.let {
                // The positional Data arguments place the Temp cover and the manga in the second
                // and third slots and leave the rest null.
                val resp: ResponseDetailManga = ResponseDetailManga(
                    success = true,
                    status = Status(null, null),
                    data = Data(null, attachmentPicture, it, null, null, null)
                )

                successGetManga(resp)

                return
            }

            val prefSession: SharedPreferences =
                getSharedPreferences(Constant.PREF_SESSION, Constant.PREF_MODE)
            val session: String? = SessionLoader.getSession(pref = prefSession)

            val config: Config = ConfigLoader(
                pref = getSharedPreferences(
                    Constant.PREF_SETTINGS,
                    Constant.PREF_MODE
                ),
                remoteConfig = null,
                baseContext = baseContext,
                handler = null
            ).loadLocalConfig()

            // The endpoint template takes, in order, the adult filter as 1 or 0, the manga id, the
            // page and the page size. The reply reaches apiHandler under the GET_MANGA_DETAIL
            // stage.
            callApi(
                endPoint = String.format(
                    Constant.ENDPOINT_API_GET_MANGA_DETAIL,
                    if (config.adultFilter) 1 else 0,
                    mangaId,
                    page,
                    size
                ),
                method = Constant.METHOD_GET,
                stage = Constant.REQUEST_STAGE_GET_MANGA_DETAIL,
                session = session,
                req = null,
                apiStorage = null
            )
        }
    }

    /**
     * Inflates a new manga layout, replaces everything scrollMain held (the loading views
     * included), and rebinds every detail field to the new views. Calling it again discards the
     * earlier layout together with its chapter rows and any status row.
     */
    fun initMangaLayout(): View {
        val layoutManga: View = layoutInflater.inflate(R.layout.layout_manga, null)
        this.scrollMain.removeAllViews()
        this.scrollMain.addView(layoutManga)

        imageManga = layoutManga.findViewById(R.id.imageManga)
        imgBackground = layoutManga.findViewById(R.id.imgBackground)
        txtMangaTitle = layoutManga.findViewById(R.id.txtCategoryTitle)
        txtMangaLastUpdate = layoutManga.findViewById(R.id.txtMangaLastUpdate)
        txtMangaCategory = layoutManga.findViewById(R.id.txtMangaCategory)
        txtMangaDescription = layoutManga.findViewById(R.id.txtMangaDescription)
        txtMangaAuthor = layoutManga.findViewById(R.id.txtMangaAuthor)
        txtMangaStatus = layoutManga.findViewById(R.id.txtMangaStatus)
        labelViewCount = layoutManga.findViewById(R.id.labelViewCount)
        txtViewCount = layoutManga.findViewById(R.id.txtViewCount)
        layoutMangaDetail = layoutManga.findViewById(R.id.layoutMangaDetail)
        rowDetail = layoutManga.findViewById(R.id.rowDetail)
        labelRating = layoutManga.findViewById(R.id.labelRating)
        ratingBar = layoutManga.findViewById(R.id.ratingBar)
        layoutChapter = layoutManga.findViewById(R.id.layoutChapter)
        btnRead = layoutManga.findViewById(R.id.btnRead)
        btnFavourite = layoutManga.findViewById(R.id.btnFavourite)
        btnRemoveFavourite = layoutManga.findViewById(R.id.btnRemoveFavourite)
        btnDownload = layoutManga.findViewById(R.id.btnDownload)
        layoutMain = layoutManga.findViewById(R.id.layoutMain)
        layoutDetail = layoutManga.findViewById(R.id.layoutDetail)

        return layoutManga
    }

    /**
     * Filling is deferred until the new layout has been measured, because loadMangaDetail sizes
     * the cover from layoutDetail's width and height, which read 0 before layout. The listener
     * removes itself, so each call fills the screen once.
     */
    fun successGetManga(resp: ResponseDetailManga) {
        val layoutManga: View = initMangaLayout()

        val vto: ViewTreeObserver = layoutManga.viewTreeObserver
        vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                loadMangaDetail(resp)

                layoutManga.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    /**
     * Fills the detail views from the response, wires the buttons for the online or downloaded
     * mode, lists the chapters and, with auto download on, stores the manga and its cover. A
     * response without data changes nothing. Without a manga the metadata is skipped, but the
     * cover and the read button are still set up.
     */
    fun loadMangaDetail(resp: ResponseDetailManga) {
        resp.data?.let { data ->
            data.manga?.let { manga ->
                firstChapter = manga.first_chapter_id
                this.manga = manga

                txtMangaTitle.text = manga.title
                // Blank or null text falls back to the "not available" label. The description,
                // author and status fields follow the same rule.
                txtMangaLastUpdate.text = if (StringUtils.isNotBlank(
                        manga.last_update
                    )
                ) manga.last_update else getString(R.string.label_not_available)

                manga.genre?.let {
                    txtMangaCategory.text = generateGenre(it.toMutableList())
                } ?: run {
                    txtMangaCategory.text = getString(R.string.label_not_available)
                }

                txtMangaDescription.text = if (StringUtils.isNotBlank(
                        manga.sinopsys
                    )
                ) manga.sinopsys else getString(R.string.label_not_available)
                txtMangaAuthor.text = if (StringUtils.isNotBlank(
                        manga.author
                    )
                ) manga.author else getString(R.string.label_not_available)
                txtMangaStatus.text = if (StringUtils.isNotBlank(
                        manga.completion
                    )
                ) manga.completion else getString(R.string.label_not_available)

                // The rating label and bar appear only when a rating exists.
                manga.rating?.let {
                    labelRating.visibility = View.VISIBLE
                    ratingBar.visibility = View.VISIBLE

                    ratingBar.rating = it.toFloat()
                } ?: run {
                    labelRating.visibility = View.GONE
                    ratingBar.visibility = View.GONE
                }

                manga.source_total_view?.let {
                    // Grouped whole-number format: 1234567 shows as "1,234,567".
                    val formatter: DecimalFormat = DecimalFormat("#,##0")

                    txtViewCount.text = formatter.format(it)

                    // A count of zero hides the view count just as a missing count does. compareTo
                    // ignores scale, so 0.00 also counts as zero.
                    if (BigDecimal.ZERO.compareTo(it) == 0) {
                        labelViewCount.visibility = View.GONE
                        txtViewCount.visibility = View.GONE
                    }
                } ?: run {
                    labelViewCount.visibility = View.GONE
                    txtViewCount.visibility = View.GONE
                }

                // Downloaded manga have no bookmark or download controls and take their cover from
                // local storage rather than from the response.
                if (downloaded) {
                    btnFavourite.visibility = View.GONE
                    btnRemoveFavourite.visibility = View.GONE
                    btnDownload.visibility = View.GONE

                    loadCoverFromStorage(mangaId = manga.manga_id)?.let {
                        // Decodes the stored cover stream. If the result is null, both image views
                        // keep what they had.
                        val result: Drawable? = Drawable.createFromResourceStream(
                            null,
                            null,
                            it,
                            null
                        )

                        if (result != null) {
                            imageManga.setImageDrawable(result)

                            // The background copy of the cover is stretched to the measured height
                            // of the detail block.
                            val height: Int = layoutDetail.height
                            imgBackground.setImageDrawable(result)
                            imgBackground.layoutParams.height = height
                            imgBackground.scaleType = ImageView.ScaleType.CENTER_CROP
                        }
                    } ?: run {
                        // Shown when no stored cover stream exists for this manga id.
                        Toast.makeText(
                            baseContext,
                            "Cover image is missing",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                } else {
                    // bookmarked is nullable, and only true shows the remove button.
                    if (manga.bookmarked == true) {
                        btnFavourite.visibility = View.GONE
                        btnRemoveFavourite.visibility = View.VISIBLE
                    } else {
                        btnFavourite.visibility = View.VISIBLE
                        btnRemoveFavourite.visibility = View.GONE
                    }

                    // Both bookmark buttons post the manga id. The reply returns to apiHandler,
                    // whose success handlers swap which button is visible.
                    btnFavourite.setOnClickListener {
                        val request: BaseRequest = RequestBookmark(manga.manga_id)

                        val prefSession: SharedPreferences =
                            getSharedPreferences(Constant.PREF_SESSION, Constant.PREF_MODE)
                        val session: String? =
                            SessionLoader.getSession(pref = prefSession)

                        callApi(
                            endPoint = Constant.ENDPOINT_API_ADD_FAVOURITE,
                            method = Constant.METHOD_POST,
                            stage = Constant.REQUEST_STAGE_ADD_FAVOURITE,
                            session = session,
                            req = request,
                            apiStorage = null
                        )
                    }
                    btnRemoveFavourite.setOnClickListener {
                        val request: BaseRequest = RequestBookmark(manga.manga_id)

                        val prefSession: SharedPreferences =
                            getSharedPreferences(Constant.PREF_SESSION, Constant.PREF_MODE)
                        val session: String? =
                            SessionLoader.getSession(pref = prefSession)

                        callApi(
                            endPoint = Constant.ENDPOINT_API_REMOVE_FAVOURITE,
                            method = Constant.METHOD_POST,
                            stage = Constant.REQUEST_STAGE_REMOVE_FAVOURITE,
                            session = session,
                            req = request,
                            apiStorage = null
                        )
                    }

                    // Show manga download button (online only)
                    btnDownload.visibility = View.VISIBLE
                    btnDownload.setOnClickListener {
                        handleDownload(manga)
                    }

                    // Reopening the screen while this manga is downloading restores its progress
                    // row. If a row already exists, the call goes back into handleDownload, which
                    // leaves a running download of the same manga untouched. Otherwise a new row
                    // is inflated and the one-second polling begins.
                    Constant.mangaDownloaderRunnable?.let {
                        if (it.mangaId == mangaId) {
                            layoutDownloadStatus?.let {
                                btnDownload.visibility = View.GONE

                                handleDownload(manga)
                            } ?: run {
                                layoutDownloadStatus = layoutInflater.inflate(
                                    R.layout.download_status,
                                    null
                                )
                                rowDetail.addView(layoutDownloadStatus)
                                refreshDownloadStatus(it.stage, it.message)
                            }
                        }
                    }
                }

                // Chapters included in the detail response are listed directly. Any further pages
                // arrive through loadChapterList's own requests.
                manga.chapters?.let {
                    loadChapterList(it)
                }

                // Store the manga locally when auto download is on
                if (!downloaded && isAutoDownload()) {
                    // The manga record is stored only when a database exists. The runnable is
                    // passed with no follow-up runnable.
                    database?.let {
                        callDatabase(
                            StoreMangaRunnable(
                                stage = Constant.REQUEST_STAGE_STORE_MANGA,
                                database = it,
                                manga = manga,
                                runnable = null
                            )
                        )
                    }
                }
            }

            data.attachment_picture?.let {
                // The downloader stores this cover, which also creates the manga's folder.
                attachmentPicture = it
                // Only a cover with content is decoded. If decoding yields null, the cover views
                // and storage are left as they were.
                it.content?.let {
                    convertContentToDrawable(content = it)?.let { drawable ->
                        if (isAutoDownload()) {
                            // With auto download on, the raw content is also saved under this
                            // screen's mangaId.
                            storeCoverIntoStorage(mangaId = mangaId, ct = it)
                        }

                        imageManga.setImageDrawable(drawable)
                        // The cover takes half the measured detail width; a 1080-pixel detail
                        // block gives a 540-pixel cover.
                        imageManga.layoutParams.width = layoutDetail.width / 2
                        imageManga.scaleType = ImageView.ScaleType.CENTER_CROP

                        val height: Int = layoutDetail.height
                        imgBackground.setImageDrawable(drawable)
                        imgBackground.layoutParams.height = height
                        imgBackground.scaleType = ImageView.ScaleType.CENTER_CROP
                    }
                }
            }

            // The reader is opened with the manga id, a chapter, a page and the downloaded flag.
            // The chapter comes from history first, then from firstChapter.
            btnRead.setOnClickListener {
                val bundle: Bundle = Bundle()
                bundle.putInt(Constant.PARAM_MANGA_ID, mangaId!!)

                val prefSession: SharedPreferences =
                    getSharedPreferences(Constant.PREF_SESSION, Constant.PREF_MODE)
                val session: String? = SessionLoader.getSession(pref = prefSession)

                // Check previous history, otherwise start from the first chapter
                MangaPageHistoryUtil.getHistory(manga_id = mangaId!!.toLong())?.chapter_id?.let {
                    bundle.putLong(Constant.PARAM_CHAPTER_ID, it)
                } ?: firstChapter?.let {
                    bundle.putLong(Constant.PARAM_CHAPTER_ID, it)
                }

                // last_page_number from the response picks the starting page, and without it the
                // reader opens at Constant.FIRST_PAGE. The page is chosen separately from the
                // chapter.
                data.last_page_number?.let {
                    bundle.putInt(Constant.PARAM_PAGE_NUMBER, it)
                } ?: run {
                    bundle.putInt(Constant.PARAM_PAGE_NUMBER, Constant.FIRST_PAGE)
                }

                bundle.putBoolean(Constant.PARAM_DOWNLOADED, downloaded)

                // The reader starts only if the history or firstChapter supplied a chapter id.
                // Otherwise a toast explains that no chapter exists yet.
                if (bundle.get(Constant.PARAM_CHAPTER_ID) != null) {
                    val intent: Intent = Intent(baseContext, ReadMangaActivity::class.java)
                    intent.putExtras(bundle)
                    startActivity(intent)
                } else {
                    Toast.makeText(
                        baseContext,
                        "No chapter available yet",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }

    }

    /**
     * Appends one tappable row per chapter to layoutChapter, and may request the next page of
     * chapters. That reply comes back through apiHandler into this method, so rows accumulate
     * across pages.
     */
    fun loadChapterList(chapters: List<Chapter>) {
        // An empty list adds nothing and ends the paging.
        if (!chapters.isEmpty()) {
            // Starts at 0 and ends up holding the id of the last chapter in list order that has an
            // id, not a computed maximum.
            var maxChapterId: Long = 0L

            chapters.forEach { chapter ->
                val chapterEntry: View = layoutInflater.inflate(R.layout.chapter_entry, null)

                chapterEntry.findViewById<TextView>(R.id.txtTitle).text = chapter.title
                // Rows without a chapter id show their title but have no click action and do not
                // update maxChapterId.
                chapter.chapter_id?.let { chapterId ->
                    maxChapterId = chapterId

                    chapterEntry.setOnClickListener {
                        val bundle: Bundle = Bundle()
                        bundle.putInt(Constant.PARAM_MANGA_ID, mangaId!!)
                        bundle.putLong(Constant.PARAM_CHAPTER_ID, chapterId)
                        bundle.putBoolean(Constant.PARAM_DOWNLOADED, downloaded)

                        val intent: Intent = Intent(baseContext, ReadMangaActivity::class.java)
                        intent.putExtras(bundle)
                        startActivity(intent)
                    }
                }

                layoutChapter.addView(chapterEntry)
            }

            val firstChapter: Number? = manga?.first_chapter_id
            // The next page is requested while this page's last id is greater than
            // first_chapter_id. With first_chapter_id 100, a page ending at id 250 requests the
            // next page. A page ending at 100 or below, or one with no ids, stops the paging.
            if (manga != null
                && firstChapter != null
                && maxChapterId > firstChapter.toLong()
            ) {
                // page is the shared field, so every later request built from it also uses the
                // advanced value.
                page = page + 1

                val prefSession: SharedPreferences =
                    getSharedPreferences(Constant.PREF_SESSION, Constant.PREF_MODE)
                val session: String? =
                    SessionLoader.getSession(pref = prefSession)

                val config: Config = ConfigLoader(
                    pref = getSharedPreferences(
                        Constant.PREF_SETTINGS,
                        Constant.PREF_MODE
                    ),
                    remoteConfig = null,
                    baseContext = baseContext,
                    handler = null
                ).loadLocalConfig()

                // Same template order as the detail call: adult filter 1 or 0, manga id, page,
                // size. The reply arrives under the GET_CHAPTER_LIST stage.
                callApi(
                    endPoint = String.format(
                        Constant.ENDPOINT_API_GET_CHAPTER_LIST,
                        if (config.adultFilter) 1 else 0,
                        manga?.manga_id,
                        page,
                        size
                    ),
                    method = Constant.METHOD_GET,
                    stage = Constant.REQUEST_STAGE_GET_CHAPTER_LIST,
                    session = session,
                    req = null,
                    apiStorage = null
                )
            }
        }
    }

    /**
     * Runs only after the server reports success and swaps to the remove button. The response body
     * is not read.
     */
    fun successAddBookmark(resp: ResponseBookmark) {
        btnFavourite.visibility = View.GONE
        btnRemoveFavourite.visibility = View.VISIBLE

        Toast.makeText(baseContext, "Bookmarked!", Toast.LENGTH_LONG).show()
    }

    /**
     * Mirror of successAddBookmark: it shows the add button again once the server confirms the
     * removal.
     */
    fun successRemoveBookmark(resp: ResponseBookmark) {
        btnFavourite.visibility = View.VISIBLE
        btnRemoveFavourite.visibility = View.GONE

        Toast.makeText(baseContext, "Removed from bookmark!", Toast.LENGTH_LONG).show()
    }

    fun handleDownload(manga: Manga) {
        val mangaId: Int = manga.manga_id
        // Nothing starts, and no toast is shown, when validateStorageConfig returns false.
        if (!validateStorageConfig()) return

        // Only one download runs at a time, tracked app-wide in Constant.mangaDownloaderRunnable.
        // Pressing download for a different manga shows a toast. Pressing it again for the same
        // manga does nothing. A finished download no longer counts.
        if (Constant.mangaDownloaderRunnable?.isRunning() == true) {
            if (Constant.mangaDownloaderRunnable?.mangaId != mangaId) {
                Toast.makeText(
                    baseContext,
                    "A download is already running, please wait to complete",
                    Toast.LENGTH_LONG
                ).show()
            }
        } else {
            // The manga to download is published through Temp.TEMP_MANGA_DOWNLOAD, and its id is
            // registered in MAP_DOWNLOAD with an empty value, before the runnable starts.
            Temp.TEMP_MANGA_DOWNLOAD = manga

            // The empty string is the value stored for this manga id's key.
            Constant.MAP_DOWNLOAD.put(mangaId.toString(), "")

            Toast.makeText(
                baseContext,
                "Begin Download manga ${manga.title}",
                Toast.LENGTH_LONG
            ).show()

            // The settings preferences feed both the config loaded for the downloader and the
            // downloader itself.
            val prefConfig: SharedPreferences =
                getSharedPreferences(Constant.PREF_SETTINGS, Constant.PREF_MODE)

            // The downloader and its status row are created only when a database exists. The
            // downloader runs on the app-wide Constant.runner executor, carrying the session and
            // the cover held in attachmentPicture.
            database?.let {
                val config: Config = ConfigLoader(
                    pref = prefConfig,
                    remoteConfig = null,
                    baseContext = baseContext,
                    handler = null
                ).loadLocalConfig()
                val prefSession: SharedPreferences =
                    getSharedPreferences(Constant.PREF_SESSION, Constant.PREF_MODE)
                val session: String? =
                    SessionLoader.getSession(pref = prefSession)

                Constant.mangaDownloaderRunnable = MangaDownloaderNoUiRunnable(
                    mangaId = mangaId,
                    database = it,
                    config = config,
                    context = baseContext,
                    pref = prefConfig,
                    sessionId = session,
                    manga = manga,
                    mangaCover = attachmentPicture
                )
                Constant.runner.execute(Constant.mangaDownloaderRunnable)

                // The status row shows this download's progress.
                layoutDownloadStatus = layoutInflater.inflate(R.layout.download_status, null)
                // Adding the row and calling refreshDownloadStatus with the INITIALIZING stage
                // starts the one-second polling for this manga.
                rowDetail.addView(layoutDownloadStatus)
                refreshDownloadStatus(Constant.RUNNABLE_STAGE_INITIALIZING, null)
            }

            // An ongoing notification that alerts only once. DownloadStatusRunnable receives the
            // builder and the notification manager and runs on the same shared executor. The Stop
            // button in the status row calls stop on it.
            val notificationBuilder: NotificationCompat.Builder =
                NotificationCompat.Builder(this, Constant.CHANNEL_ID)

            notificationBuilder.setSmallIcon(R.drawable.ic_download_32)
            notificationBuilder.setContentTitle("Downloading ${manga.title}")
            notificationBuilder.setContentText("Progress still running ")
            notificationBuilder.priority = NotificationCompat.PRIORITY_DEFAULT
            notificationBuilder.setOngoing(true)
            notificationBuilder.setWhen(System.currentTimeMillis())
            notificationBuilder.setOnlyAlertOnce(true)

            val notificationManager = getNotificationManager()

            Constant.downloadStatusRunnable = DownloadStatusRunnable(
                notificationManager = notificationManager,
                notificationBuilder = notificationBuilder,
                context = this
            )
            Constant.runner.execute(Constant.downloadStatusRunnable)
        }
    }
}
