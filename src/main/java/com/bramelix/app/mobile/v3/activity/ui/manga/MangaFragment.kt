/*
 * Shows one manga's detail screen, its chapter list, bookmark toggles and the progress of a
 * background download. initComponent picks one of three sources: a local database read for
 * downloaded titles, a manga already held in Temp.TEMP_MANGA, or an API request. Each source ends
 * in successGetManga, which inflates the detail layout and waits for the first layout pass before
 * loadMangaDetail fills it. Chapters are appended page by page, with loadChapterList and
 * apiHandler sharing the page counter. Downloads run through one runnable kept in
 * Constant.mangaDownloaderRunnable, which refreshDownloadStatus reads to drive the status panel.
 */
package com.bramelix.app.mobile.v3.activity.ui.manga

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.google.gson.Gson
import com.bramelix.app.mobile.v3.R
import com.bramelix.app.mobile.v3.activity.ReadMangaActivity
import com.bramelix.app.mobile.v3.activity.ui.BaseFragment
import com.bramelix.app.mobile.v3.bean.ApiStorage
import com.bramelix.app.mobile.v3.bean.Chapter
import com.bramelix.app.mobile.v3.bean.Data
import com.bramelix.app.mobile.v3.bean.DataRunnable
import com.bramelix.app.mobile.v3.bean.Manga
import com.bramelix.app.mobile.v3.bean.MangaCover
import com.bramelix.app.mobile.v3.bean.RoomResult
import com.bramelix.app.mobile.v3.bean.request.RequestBookmark
import com.bramelix.app.mobile.v3.bean.response.ResponseBookmark
import com.bramelix.app.mobile.v3.bean.response.ResponseChapterList
import com.bramelix.app.mobile.v3.bean.response.ResponseDetailManga
import com.bramelix.app.mobile.v3.bean.response.Status
import com.bramelix.app.mobile.v3.handler.StoreMangaHandler
import com.bramelix.app.mobile.v3.runnable.GetDownloadedMangaDetailRunnable
import com.bramelix.app.mobile.v3.runnable.MangaDownloaderNoUiRunnable
import com.bramelix.app.mobile.v3.runnable.StoreMangaRunnable
import com.bramelix.app.mobile.v3.runnable.handler.GetDownloadedMangaDetailHandler
import com.bramelix.app.mobile.v3.util.ConfigLoader
import com.bramelix.app.mobile.v3.util.Constant
import com.bramelix.app.mobile.v3.util.Constant.ENDPOINT_API_ADD_FAVOURITE
import com.bramelix.app.mobile.v3.util.Constant.ENDPOINT_API_GET_CHAPTER_LIST
import com.bramelix.app.mobile.v3.util.Constant.ENDPOINT_API_GET_MANGA_DETAIL
import com.bramelix.app.mobile.v3.util.Constant.ENDPOINT_API_REMOVE_FAVOURITE
import com.bramelix.app.mobile.v3.util.Constant.FIRST_PAGE
import com.bramelix.app.mobile.v3.util.Constant.METHOD_GET
import com.bramelix.app.mobile.v3.util.Constant.METHOD_POST
import com.bramelix.app.mobile.v3.util.Constant.PARAM_CHAPTER_ID
import com.bramelix.app.mobile.v3.util.Constant.PARAM_DOWNLOADED
import com.bramelix.app.mobile.v3.util.Constant.PARAM_MANGA_ID
import com.bramelix.app.mobile.v3.util.Constant.PARAM_PAGE_NUMBER
import com.bramelix.app.mobile.v3.util.Constant.PREF_SESSION
import com.bramelix.app.mobile.v3.util.Constant.PREF_SETTINGS
import com.bramelix.app.mobile.v3.util.Constant.REQUEST_STAGE_ADD_FAVOURITE
import com.bramelix.app.mobile.v3.util.Constant.REQUEST_STAGE_GET_CHAPTER_LIST
import com.bramelix.app.mobile.v3.util.Constant.REQUEST_STAGE_GET_DOWNLOADED_MANGA_DETAIL
import com.bramelix.app.mobile.v3.util.Constant.REQUEST_STAGE_GET_MANGA_DETAIL
import com.bramelix.app.mobile.v3.util.Constant.REQUEST_STAGE_REMOVE_FAVOURITE
import com.bramelix.app.mobile.v3.util.Constant.REQUEST_STAGE_STORE_MANGA
import com.bramelix.app.mobile.v3.util.Constant.RUNNABLE_DOWNLOADING_PAGES
import com.bramelix.app.mobile.v3.util.Constant.RUNNABLE_STAGE_INITIALIZING
import com.bramelix.app.mobile.v3.util.Constant.RUNNABLE_STAGE_STOPPED
import com.bramelix.app.mobile.v3.util.Constant.RUNNABLE_STATE_STOPPED
import com.bramelix.app.mobile.v3.util.MangaPageHistoryUtil
import com.bramelix.app.mobile.v3.util.RequestCode
import com.bramelix.app.mobile.v3.util.SessionLoader
import com.bramelix.app.mobile.v3.util.Temp

import java.io.InputStream
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.ParseException
import java.util.ArrayList
import java.util.Date
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import org.apache.commons.lang3.StringUtils

/**
 * Detail screen for a single manga; most view fields below are lateinit and are only bound by
 * initMangaLayout, so anything touching them must run after successGetManga has inflated the
 * layout.
 */
class MangaFragment : BaseFragment() {

    /**
     * Created fresh in every initComponent call as a single-thread executor.
     */
    private lateinit var executor : ExecutorService
    private lateinit var scrollMain : ScrollView
    private lateinit var txtMangaTitle: TextView
    private lateinit var txtMangaLastUpdate: TextView
    private lateinit var txtMangaCategory: TextView
    private lateinit var txtMangaDescription: TextView
    private lateinit var txtMangaAuthor: TextView
    private lateinit var txtMangaStatus : TextView

    private lateinit var labelViewCount : TextView
    private lateinit var txtViewCount : TextView
    private lateinit var layoutMangaDetail : LinearLayout
    /**
     * Container that receives the inflated download status panel while a download for this manga
     * is shown.
     */
    private lateinit var rowDetail : LinearLayout
    private lateinit var labelRating : TextView
    private lateinit var ratingBar: RatingBar
    private lateinit var layoutChapter : LinearLayout

    private lateinit var btnRead: ImageButton
    private lateinit var btnFavourite : ImageButton
    private lateinit var btnRemoveFavourite : ImageButton
    private lateinit var imageManga : ImageView
    private lateinit var imgBackground : ImageView
    private lateinit var btnDownload : ImageButton
    private lateinit var layoutMain : LinearLayout
    private lateinit var layoutDetail : LinearLayout
    /**
     * Inflated download status panel, or null while no panel is attached; stopDownload and
     * refreshDownloadStatus do nothing when it is null.
     */
    var layoutDownloadStatus : View? = null
    private lateinit var layoutLoading : LinearLayout
    private lateinit var imgLoading : ImageView

    /**
     * Read from the fragment arguments; it stays null only when the fragment was created without
     * arguments, and several paths below dereference it with !!.
     */
    private var mangaId : Int? = null
    /**
     * When true, the manga is read from local storage and the bookmark and download buttons are
     * hidden; handleDownload also flips it to true once a download starts.
     */
    private var downloaded : Boolean = false
    /**
     * Fallback chapter for the read button when no reading history exists for this manga.
     */
    private var firstChapter : Long? = null
    private lateinit var viewModel: MangaViewModel
    /**
     * Starts as Temp.TEMP_MANGA when that is set and is replaced by the manga rendered in
     * loadMangaDetail; loadChapterList reads it to decide whether more chapter pages are needed.
     */
    var manga : Manga? = null
    /**
     * Cover taken from Temp.TEMP_MANGA in onCreateView; handleDownload hands it to the downloader
     * together with manga.
     */
    var attachmentPicture : MangaCover? = null

    companion object {
        fun newInstance(): MangaFragment {
            return MangaFragment()
        }
    }

    /**
     * Arguments and the Temp manga are read before initComponent because initComponent branches on
     * mangaId, downloaded and manga.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_manga, container, false)
        if (arguments != null) {
            // With arguments present but no PARAM_MANGA_ID entry, getInt yields 0 rather than
            // null.
            mangaId = arguments!!.getInt(PARAM_MANGA_ID)
            downloaded = arguments!!.getBoolean(PARAM_DOWNLOADED)
        }
        if (Temp.TEMP_MANGA != null) {
            manga = Temp.TEMP_MANGA
            if (manga!!.attachment_picture != null) {
                attachmentPicture = manga!!.attachment_picture
            }
        }

        checkPermission()
        // An exception thrown while wiring the screen is caught here, so the inflated view is
        // still returned even if loading never started.
        try {
            initComponent(view)
        } catch (e: Exception) {
        }
        return view
    }

    @Throws(ParseException::class)
    fun initComponent(view: View) {
        layoutLoading = view.findViewById(R.id.layoutLoading)
        imgLoading = view.findViewById(R.id.imgLoading)

        scrollMain = view.findViewById(R.id.scrollMain)

        database = createDatabase()
        executor = Executors.newSingleThreadExecutor()

        // page and size feed both the detail and chapter-list endpoints; page starts at 0 and
        // loadChapterList increments it for each further chapter request.
        page = 0
        size = 9999

        if (mangaId != null) {
            val currentDate = Date()
            val sessionPref = requireActivity().getSharedPreferences(PREF_SESSION, Constant.PREF_MODE)
            // Records the visit time with null chapter and page, so the history entry exists
            // before any chapter is opened.
            MangaPageHistoryUtil.putHistory(mangaId!!.toLong(), null, null, currentDate, sessionPref)
        }

        if (downloaded) {
            if (database != null) {
                // The handler is given this fragment, and databaseHandler matches the same stage
                // constant to turn the stored rows into a Manga.
                val runnable = GetDownloadedMangaDetailRunnable(REQUEST_STAGE_GET_DOWNLOADED_MANGA_DETAIL, database!!, mangaId!!, GetDownloadedMangaDetailHandler(REQUEST_STAGE_GET_DOWNLOADED_MANGA_DETAIL, this, null))
                callDatabase(runnable)
            }
        } else if (manga != null) {
            // Wraps the in-memory manga in a successful response so it goes through the same
            // rendering path as an API result, without a network call.
            val responseDetailManga = ResponseDetailManga(true, Status(null, null), Data(null, attachmentPicture, manga, null, null, null))

            successGetManga(responseDetailManga)
        } else {
            val sessionPref = requireActivity().getSharedPreferences(PREF_SESSION, Constant.PREF_MODE)
            val session = SessionLoader.getSession(sessionPref)

            val config = loadConfig()
            // The adult filter becomes 1 or 0, so with the filter on, id 42 and the defaults the
            // format arguments are (1, 42, 0, 9999).
            val endpoint = String.format(ENDPOINT_API_GET_MANGA_DETAIL, (if (config.adultFilter) 1 else 0),  mangaId, page, size)
            // apiHandler handles the reply under REQUEST_STAGE_GET_MANGA_DETAIL.
            callApi(endpoint, METHOD_GET, REQUEST_STAGE_GET_MANGA_DETAIL, session, null, null)
        }
    }

    /**
     * Inflates the detail layout and binds every lateinit view field, which is why it must run
     * before loadMangaDetail, loadChapterList or the bookmark handlers.
     */
    fun initMangaLayout(): View {
        val layout = layoutInflater.inflate(R.layout.layout_manga, null)

        // A ScrollView holds a single child, so the old content, including the loading views, is
        // removed before the detail layout is added.
        scrollMain.removeAllViews()
        scrollMain.addView(layout)

        imageManga = layout.findViewById(R.id.imageManga)
        imgBackground = layout.findViewById(R.id.imgBackground)
        txtMangaTitle = layout.findViewById(R.id.txtCategoryTitle)
        txtMangaLastUpdate = layout.findViewById(R.id.txtMangaLastUpdate)
        txtMangaCategory = layout.findViewById(R.id.txtMangaCategory)
        txtMangaDescription = layout.findViewById(R.id.txtMangaDescription)
        txtMangaAuthor = layout.findViewById(R.id.txtMangaAuthor)
        txtMangaStatus = layout.findViewById(R.id.txtMangaStatus)
        labelViewCount = layout.findViewById(R.id.labelViewCount)
        txtViewCount = layout.findViewById(R.id.txtViewCount)
        layoutMangaDetail = layout.findViewById(R.id.layoutMangaDetail)
        rowDetail = layout.findViewById(R.id.rowDetail)
        labelRating = layout.findViewById(R.id.labelRating)
        ratingBar = layout.findViewById(R.id.ratingBar)
        layoutChapter = layout.findViewById(R.id.layoutChapter)

        btnRead = layout.findViewById(R.id.btnRead)
        btnFavourite = layout.findViewById(R.id.btnFavourite)
        btnRemoveFavourite = layout.findViewById(R.id.btnRemoveFavourite)
        btnDownload = layout.findViewById(R.id.btnDownload)
        layoutMain = layout.findViewById(R.id.layoutMain)
        layoutDetail = layout.findViewById(R.id.layoutDetail)

        return layout
    }

    /**
     * Routes each API reply by its stage string, compared case-insensitively, to the matching
     * success handler or to showError with a stage-specific message.
     */
    override fun apiHandler(requestStage: String, response: String?, apiStorage : ApiStorage?) {
        try {
            val gson = Gson()

            if (StringUtils.equalsIgnoreCase(REQUEST_STAGE_GET_MANGA_DETAIL, requestStage)) {
                val data = gson.fromJson(response, ResponseDetailManga::class.java)
                if (data.success) {
                    successGetManga(data)
                } else {
                    showError(data, "Failed to load manga")
                }
            } else if (StringUtils.equalsIgnoreCase(requestStage, REQUEST_STAGE_ADD_FAVOURITE)) {
                val data = gson.fromJson(response, ResponseBookmark::class.java)
                if (data.success) {
                    successAddBookmark(data)
                } else {
                    showError(data, "Failed to add bookmark")
                }
            } else if (StringUtils.equalsIgnoreCase(requestStage, REQUEST_STAGE_REMOVE_FAVOURITE)) {
                val data = gson.fromJson(response, ResponseBookmark::class.java)
                if (data.success) {
                    successRemoveBookmark(data)
                } else {
                    showError(data, "Failed to remove bookmark")
                }
            } else if (StringUtils.equalsIgnoreCase(requestStage, REQUEST_STAGE_GET_CHAPTER_LIST)) {
                val data = gson.fromJson(response, ResponseChapterList::class.java)
                if (data.success) {
                    // A successful chapter reply with no data adds no entries and so also stops
                    // further paging.
                    if (data.data != null) {
                        loadChapterList(data.data!!)
                    }
                } else {
                    showError(data, "Failed to load chapter list")
                }
            }
        } catch (e: Exception) {
        }
    }

    override fun apiHandler(requestStage: String, response: InputStream?, apiStorage: ApiStorage?) {
        TODO("Not yet implemented")
    }

    /**
     * Converts the stored manga and chapter rows into API-shaped objects so downloaded titles
     * render through successGetManga like online ones.
     */
    override fun databaseHandler(roomResult: RoomResult) {
        try {
            if (StringUtils.equalsIgnoreCase(REQUEST_STAGE_GET_DOWNLOADED_MANGA_DETAIL, roomResult.stage)) {
                // With no stored manga row nothing is rendered, and the loading views stay in
                // place.
                if (roomResult.manga != null) {
                    val manga = Manga(roomResult.manga!!)
                    if (roomResult.chapters != null) {
                        val chapters : MutableList<Chapter> = ArrayList()
                        roomResult.chapters!!.forEach {
                            chapters.add(Chapter(it))
                        }
                        manga.chapters = chapters
                    }

                    val responseDetailManga = ResponseDetailManga(true, Status(null, null), Data(manga))

                    // successGetManga inflates and changes views, so it is posted to the UI thread
                    // whatever thread delivered the database result.
                    requireActivity().runOnUiThread {
                        successGetManga(responseDetailManga)
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    override fun dialogHandler(option: String) {
        TODO("Not yet implemented")
    }

    override fun runnableHandler(requestStage: String, data: DataRunnable) {
        TODO("Not yet implemented")
    }

    override fun addPage() {
        TODO("Not yet implemented")
    }

    override fun loadMoreData() {
        TODO("Not yet implemented")
    }

    override fun returnPage() {
        TODO("Not yet implemented")
    }

    override fun toFirstPage() {
        TODO("Not yet implemented")
    }

    override fun toPrevPage() {
        TODO("Not yet implemented")
    }

    override fun toNextPage() {
        TODO("Not yet implemented")
    }

    override fun toLastPage() {
        TODO("Not yet implemented")
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProvider(this).get(MangaViewModel::class.java)
    }

    /**
     * Only marks the shared runnable as stopped and redraws the panel; the panel is removed only
     * once the runnable's stage reads stopped, not by setting this state.
     */
    fun stopDownload() {
        if (layoutDownloadStatus != null) {
            Toast.makeText(requireContext(), "Download stopped", Toast.LENGTH_LONG).show()
            if (Constant.mangaDownloaderRunnable != null) {
                Constant.mangaDownloaderRunnable!!.state = RUNNABLE_STATE_STOPPED
            }
            refreshDownloadStatus()
        }
    }

    /**
     * Redraws the status panel from the shared runnable's stage and counters; it needs both a
     * running downloader and an attached panel, and any exception while drawing is caught.
     */
    override fun refreshDownloadStatus() {
        try {
            if (Constant.mangaDownloaderRunnable != null) {
                if (layoutDownloadStatus != null) {
                    val txtDownloadStatus = layoutDownloadStatus!!.findViewById<TextView>(R.id.txtDownloadStatus)
                    val txtLabelProgressChapter = layoutDownloadStatus!!.findViewById<TextView>(R.id.txtLabelProgressChapter)
                    val txtProgressChapter = layoutDownloadStatus!!.findViewById<TextView>(R.id.txtProgressChapter)
                    val txtLabelProgressPage = layoutDownloadStatus!!.findViewById<TextView>(R.id.txtLabelProgressPage)
                    val txtProgressPage = layoutDownloadStatus!!.findViewById<TextView>(R.id.txtProgressPage)
                    val progressBarChapter = layoutDownloadStatus!!.findViewById<ProgressBar>(R.id.progressBarChapter)
                    val progressBarPage = layoutDownloadStatus!!.findViewById<ProgressBar>(R.id.progressBarPage)
                    val btnStop = layoutDownloadStatus!!.findViewById<Button>(R.id.btnStop)

                    // The listener is attached again on every refresh, which keeps the stop button
                    // wired even if the panel was just inflated.
                    btnStop.setOnClickListener {
                        stopDownload()
                    }

                    val stage = Constant.mangaDownloaderRunnable!!.stage
                    if (stage != null) {
                        txtDownloadStatus.text = Constant.mangaDownloaderRunnable!!.message

                        if (StringUtils.equalsIgnoreCase(stage, RUNNABLE_STAGE_INITIALIZING)) {
                            txtLabelProgressChapter.visibility = View.GONE
                            txtProgressChapter.visibility = View.GONE
                            txtLabelProgressPage.visibility = View.GONE
                            txtProgressPage.visibility = View.GONE
                            progressBarChapter.visibility = View.GONE
                            progressBarPage.visibility = View.GONE
                            btnDownload.visibility = View.GONE
                            btnStop.visibility = View.VISIBLE
                        } else if (StringUtils.equalsIgnoreCase(stage, RUNNABLE_STAGE_STOPPED)) {
                            rowDetail.removeView(layoutDownloadStatus)
                            Constant.mangaDownloaderRunnable = null
                            btnDownload.visibility = View.VISIBLE
                        } else if (StringUtils.equalsIgnoreCase(stage, RUNNABLE_DOWNLOADING_PAGES)) {
                            txtLabelProgressChapter.visibility = View.VISIBLE
                            txtProgressChapter.visibility = View.VISIBLE
                            txtLabelProgressPage.visibility = View.VISIBLE
                            txtProgressPage.visibility = View.VISIBLE
                            progressBarChapter.visibility = View.VISIBLE
                            progressBarPage.visibility = View.VISIBLE
                            btnDownload.visibility = View.GONE
                            btnStop.visibility = View.VISIBLE

                            // The counters are zero-based, so currentDownloadChapter 2 of 8
                            // chapters reads "Chapter #3 of 8".
                            txtProgressChapter.text = "Chapter #" + (Constant.mangaDownloaderRunnable!!.currentDownloadChapter + 1) + " of " + Constant.mangaDownloaderRunnable!!.chapters.size + " "
                            txtProgressPage.text = "Page #" + (Constant.mangaDownloaderRunnable!!.currentDownloadPage + 1) + " of " + Constant.mangaDownloaderRunnable!!.totalPagesInChapter + " "

                            // Skipped when there are no chapters, avoiding a division by zero.
                            if (Constant.mangaDownloaderRunnable!!.chapters.size != 0) {
                                // Percent of chapters done, rounded half-even to a whole number:
                                // chapter index 2 of 8 gives 3 * 100 / 8 = 37.5, which rounds to
                                // 38.
                                val progressChapter = BigDecimal(Constant.mangaDownloaderRunnable!!.currentDownloadChapter + 1)
                                    .multiply(BigDecimal(100))
                                    .divide(BigDecimal(Constant.mangaDownloaderRunnable!!.chapters.size), 0, RoundingMode.HALF_EVEN)
                                    .intValueExact()
                                progressBarChapter.progress = progressChapter
                            }

                            if (Constant.mangaDownloaderRunnable!!.totalPagesInChapter != 0) {
                                // Same for pages: page index 4 of 20 gives 5 * 100 / 20 = 25.
                                val progressPage = BigDecimal(Constant.mangaDownloaderRunnable!!.currentDownloadPage + 1)
                                    .multiply(BigDecimal(100))
                                    .divide(BigDecimal(Constant.mangaDownloaderRunnable!!.totalPagesInChapter), 0, RoundingMode.HALF_EVEN)
                                    .intValueExact()
                                progressBarPage.progress = progressPage
                            }
                        }
                    } else {
                        txtLabelProgressChapter.visibility = View.GONE
                        txtProgressChapter.visibility = View.GONE
                        txtLabelProgressPage.visibility = View.GONE
                        txtProgressPage.visibility = View.GONE
                        progressBarChapter.visibility = View.GONE
                        progressBarPage.visibility = View.GONE
                        btnDownload.visibility = View.VISIBLE
                        btnStop.visibility = View.GONE
                    }
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The cover sizing in loadMangaDetail reads layoutDetail's width and height, which are 0 until
     * the new layout has been measured, so filling is deferred to the first global layout pass.
     */
    fun successGetManga(resp: ResponseDetailManga) {
        val layout = initMangaLayout()

        layout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                loadMangaDetail(resp)

                // Removing the listener keeps later layout passes from filling the screen and
                // loading the chapter list again.
                layout.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    /**
     * Fills every detail field, falling back to label_not_available for blank text, then sets up
     * buttons, chapters, optional auto-storage, the cover and the read button.
     */
    fun loadMangaDetail(resp: ResponseDetailManga) {
        val data = resp.data
        if (data != null) {
            val manga = data.manga
            if (manga != null) {
                // Stored before the click listeners are built, because the read button falls back
                // to this chapter.
                firstChapter = manga.first_chapter_id
                this.manga = manga
                txtMangaTitle.text = manga.title

                txtMangaLastUpdate.text = if (StringUtils.isNotBlank(manga.last_update)) manga.last_update else getString(R.string.label_not_available)

                if (manga.genre != null) {
                    txtMangaCategory.text = generateGenre(manga.genre!!)
                } else {
                    txtMangaCategory.text = getString(R.string.label_not_available)
                }

                txtMangaDescription.text = if (StringUtils.isNotBlank(manga.sinopsys)) manga.sinopsys else getString(R.string.label_not_available)
                txtMangaAuthor.text = if (StringUtils.isNotBlank(manga.author)) manga.author else getString(R.string.label_not_available)
                txtMangaStatus.text = if (StringUtils.isNotBlank(manga.completion)) manga.completion else getString(R.string.label_not_available)

                if (manga.rating != null) {
                    labelRating.visibility = View.VISIBLE
                    ratingBar.visibility = View.VISIBLE
                    ratingBar.rating = manga.rating!!.toFloat()
                } else {
                    labelRating.visibility = View.GONE
                    ratingBar.visibility = View.GONE
                }

                if (manga.source_total_view != null) {
                    val formatter = DecimalFormat("#,##0")
                    // The pattern groups thousands, so 1234567 is shown as "1,234,567".
                    txtViewCount.text = formatter.format(manga.source_total_view)
                    // compareTo ignores scale, so 0 and 0.00 both hide the view count.
                    if (BigDecimal.ZERO.compareTo(manga.source_total_view) == 0) {
                        labelViewCount.visibility = View.GONE
                        txtViewCount.visibility = View.GONE
                    }
                } else {
                    labelViewCount.visibility = View.GONE
                    txtViewCount.visibility = View.GONE
                }

                // Downloaded titles cannot be bookmarked or downloaded again, and their cover is
                // read from local storage instead of the response.
                if (downloaded) {
                    btnFavourite.visibility = View.GONE
                    btnRemoveFavourite.visibility = View.GONE
                    btnDownload.visibility = View.GONE

                    val stream = loadCoverFromStorage(manga.manga_id)
                    if (stream != null) {
                        // The drawable is built from the raw stream without resources or a source
                        // name.
                        val drawable = Drawable.createFromResourceStream(null, null, stream, null)
                        if (drawable != null) {
                            imageManga.setImageDrawable(drawable)
                        }
                    } else {
                        Toast.makeText(requireContext(), "Cover image is missing", Toast.LENGTH_LONG).show()
                    }
                } else {
                    // A null bookmarked flag is treated like false and offers the add button.
                    if (manga.bookmarked != null) {
                        if (manga.bookmarked!!) {
                            btnFavourite.visibility = View.GONE
                            btnRemoveFavourite.visibility = View.VISIBLE
                        } else {
                            btnFavourite.visibility = View.VISIBLE
                            btnRemoveFavourite.visibility = View.GONE
                        }
                    } else {
                        btnFavourite.visibility = View.VISIBLE
                        btnRemoveFavourite.visibility = View.GONE
                    }
                    // Each click sends the manga_id of the manga rendered here; apiHandler toggles
                    // the buttons only after the server reports success.
                    btnFavourite.setOnClickListener {
                        val requestBookmark = RequestBookmark(manga.manga_id)
                        val session = SessionLoader.getSession(requireActivity().getSharedPreferences(PREF_SESSION, Constant.PREF_MODE))
                        callApi(ENDPOINT_API_ADD_FAVOURITE, METHOD_POST, REQUEST_STAGE_ADD_FAVOURITE, session, requestBookmark, null)
                    }

                    btnRemoveFavourite.setOnClickListener {
                        val requestBookmark = RequestBookmark(manga.manga_id)
                        val session = SessionLoader.getSession(requireActivity().getSharedPreferences(PREF_SESSION, Constant.PREF_MODE))
                        callApi(ENDPOINT_API_REMOVE_FAVOURITE, METHOD_POST, REQUEST_STAGE_REMOVE_FAVOURITE, session, requestBookmark, null)
                    }

                    btnDownload.visibility = View.VISIBLE
                    btnDownload.setOnClickListener {
                        handleDownload(manga.manga_id)
                    }
                    // Compares the running download with the fragment's argument id, not
                    // manga.manga_id; on a match the screen reattaches to the download already in
                    // progress.
                    if (Constant.mangaDownloaderRunnable != null) {
                        if (Constant.mangaDownloaderRunnable!!.mangaId == mangaId) {
                            if (layoutDownloadStatus != null) {
                                btnDownload.visibility = View.GONE
                                handleDownload(manga.manga_id)
                            } else {
                                // When no panel exists yet, a fresh one is inflated and drawn from
                                // the runnable's current counters.
                                layoutDownloadStatus = layoutInflater.inflate(R.layout.download_status, null)
                                rowDetail.addView(layoutDownloadStatus)
                                refreshDownloadStatus()
                            }
                        }
                    }
                }

                // Chapters carried in the detail or database response start the chapter list, and
                // loadChapterList may then request further pages.
                if (manga.chapters != null) {
                    loadChapterList(manga.chapters!!)
                }

                // With auto-download on, an online title's detail is also written to the local
                // database through StoreMangaRunnable.
                if (!downloaded) {
                    if (isAutoDownload()) {
                        if (database != null) {
                            callDatabase(StoreMangaRunnable(REQUEST_STAGE_STORE_MANGA, database!!, manga, StoreMangaHandler(REQUEST_STAGE_STORE_MANGA)))
                        }
                    }
                }
            }

            // This cover block runs after the downloaded-cover branch, so a cover decoded from the
            // response replaces one loaded from storage.
            if (data.attachment_picture != null) {
                val coverContent = data.attachment_picture!!.content

                if (coverContent != null) {
                    val drawable = convertContentToDrawable(coverContent)
                    if (drawable != null) {
                        if (isAutoDownload()) {
                            // The cover is stored under the fragment's argument id, which may be
                            // null.
                            storeCoverIntoStorage(mangaId, coverContent)
                        }

                        // Set image manga
                        imageManga.setImageDrawable(drawable)
                        val params = imageManga.layoutParams
                        // Sized from the measured detail area, e.g. a 1080-pixel-wide layoutDetail
                        // gives the cover a width of 540.
                        val halfWidth = layoutDetail.width / 2
                        params.width = halfWidth
                        imageManga.scaleType = ImageView.ScaleType.CENTER_CROP

                        // Set background image
                        val pageHeight = layoutDetail.height
                        imgBackground.setImageDrawable(drawable)
                        val backgroundParams = imgBackground.layoutParams
                        backgroundParams.height = pageHeight
                        imgBackground.scaleType = ImageView.ScaleType.CENTER_CROP
                    }
                }
            }

            // Opens the reader at the chosen chapter and page, passing on whether the title is
            // read from local storage.
            btnRead.setOnClickListener {
                val bundle = Bundle()
                bundle.putInt(PARAM_MANGA_ID, mangaId!!)

                val sessionPref = requireActivity().getSharedPreferences(PREF_SESSION, Constant.PREF_MODE)
                val session = SessionLoader.getSession(sessionPref)

                // Resume from the chapter in the reading history, else start at the first chapter
                val chapterId = (if (mangaId != null) MangaPageHistoryUtil.getHistory(mangaId!!.toLong())?.chapter_id else null) ?: firstChapter
                if (chapterId != null) {
                    bundle.putLong(PARAM_CHAPTER_ID, chapterId)
                }

                // Without a saved last page the reader starts at FIRST_PAGE.
                if (data.last_page_number != null) {
                    bundle.putInt(PARAM_PAGE_NUMBER, data.last_page_number!!)
                } else {
                    bundle.putInt(PARAM_PAGE_NUMBER, FIRST_PAGE)
                }

                bundle.putBoolean(PARAM_DOWNLOADED, downloaded)

                // The chapter id entry exists only when history or firstChapter supplied one, so
                // the reader opens only with a chapter to show.
                if (bundle.get(PARAM_CHAPTER_ID) != null) {
                    val intent = Intent(requireContext(), ReadMangaActivity::class.java)
                    intent.putExtras(bundle)
                    startActivity(intent)
                } else {
                    Toast.makeText(requireContext(), "No chapter available yet", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Appends one entry per chapter to layoutChapter without clearing it, so each further page
     * extends the list; an empty list adds nothing and stops paging.
     */
    fun loadChapterList(chapters: List<Chapter>) {
        if (chapters.size > 0) {
            var lastChapterId : Long = 0
            chapters.forEach { chapter ->
                val entry = layoutInflater.inflate(R.layout.chapter_entry, null)
                val txtTitle: TextView = entry.findViewById(R.id.txtTitle)
                txtTitle.text = chapter.title

                // Chapters without an id are listed but not clickable, and they leave
                // lastChapterId unchanged.
                if (chapter.chapter_id != null) {
                    lastChapterId = chapter.chapter_id!!
                    // Copied into a val because Kotlin lambdas capture the var itself; using
                    // lastChapterId in the listener would make every entry open the last chapter
                    // seen.
                    val chapterId = lastChapterId
                    entry.setOnClickListener {
                        val bundle = Bundle()
                        bundle.putInt(PARAM_MANGA_ID, mangaId!!)
                        bundle.putLong(PARAM_CHAPTER_ID, chapterId)
                        bundle.putBoolean(PARAM_DOWNLOADED, downloaded)

                        val intent = Intent(requireContext(), ReadMangaActivity::class.java)
                        intent.putExtras(bundle)
                        startActivity(intent)
                    }
                }
                layoutChapter.addView(entry)
            }

            // Keep loading further pages until the first chapter has been reached
            if (manga != null) {
                if (manga!!.first_chapter_id != null) {
                    // The id of the last chapter on the page is compared with first_chapter_id. If
                    // page 0 ends at id 120 and the first chapter is 5, page becomes 1 and another
                    // page is requested, and this repeats until the last id is at or below the
                    // first chapter.
                    if (lastChapterId > manga!!.first_chapter_id!!) {
                        page++
                        val session = SessionLoader.getSession(requireActivity().getSharedPreferences(PREF_SESSION, Constant.PREF_MODE))
                        val config = loadConfig()
                        val endpoint = String.format(ENDPOINT_API_GET_CHAPTER_LIST, (if (config.adultFilter) 1 else 0), manga!!.manga_id, page, size)
                        callApi(endpoint, METHOD_GET, REQUEST_STAGE_GET_CHAPTER_LIST, session, null, null)
                    }
                }
            }
        }
    }

    /**
     * Runs only after the add request reports success, then swaps to the remove button.
     */
    fun successAddBookmark(resp: ResponseBookmark) {
        btnFavourite.visibility = View.GONE
        btnRemoveFavourite.visibility = View.VISIBLE

        Toast.makeText(requireContext(), "Bookmarked!", Toast.LENGTH_LONG).show()
    }

    /**
     * Runs only after the remove request reports success, then swaps back to the add button.
     */
    fun successRemoveBookmark(resp: ResponseBookmark) {
        btnFavourite.visibility = View.VISIBLE
        btnRemoveFavourite.visibility = View.GONE

        Toast.makeText(requireContext(), "Removed from bookmark!", Toast.LENGTH_LONG).show()
    }

    /**
     * Called from onCreateView; when the checked permission is denied it asks for external storage
     * write access under RequestCode.WRITE_STORAGE_REQUEST.
     */
    fun checkPermission() {
        if (ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.MANAGE_DOCUMENTS) == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(requireActivity(), arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), RequestCode.WRITE_STORAGE_REQUEST)
        }
    }

    /**
     * Starts a background download only when the storage config validates and no download is
     * running. A running download for another manga only shows a toast, and one for this manga
     * changes nothing.
     */
    fun handleDownload(mangaId: Int) {
        if (!validateStorageConfig()) return
        if (Constant.mangaDownloaderRunnable != null) {
            if (Constant.mangaDownloaderRunnable!!.mangaId != mangaId) {
                Toast.makeText(requireContext(), "A download is already running, please wait to complete", Toast.LENGTH_LONG).show()
            }
        } else {
            // From here on, chapter clicks and the read button open the reader in downloaded mode.
            downloaded = true

            // The panel is attached and drawn before the runnable exists, so this first refresh
            // finds no runnable and leaves the panel as inflated.
            layoutDownloadStatus = layoutInflater.inflate(R.layout.download_status, null)
            rowDetail.addView(layoutDownloadStatus)

            refreshDownloadStatus()

            // The entry for this manga in MAP_DOWNLOAD is reset to "" before the runner starts.
            Constant.MAP_DOWNLOAD[mangaId.toString()] = ""

            Toast.makeText(requireContext(), "Begin Download manga " + mangaId, Toast.LENGTH_LONG).show()
            if (database != null) {
                // Settings and session are loaded fresh for the downloader instead of reusing the
                // fragment's config.
                val pref = requireActivity().getSharedPreferences(PREF_SETTINGS, Constant.PREF_MODE)
                val config = ConfigLoader(pref, null, requireContext(), null).loadLocalConfig()
                val session = SessionLoader.getSession(requireActivity().getSharedPreferences(PREF_SESSION, Constant.PREF_MODE))
                // Stored in Constant before it is executed, so refreshDownloadStatus, stopDownload
                // and any other screen see the same download, and a second request is refused
                // until the stopped stage clears it.
                Constant.mangaDownloaderRunnable = MangaDownloaderNoUiRunnable(mangaId, database!!, config, requireContext(), pref, session, manga, attachmentPicture)
                Constant.runner.execute(Constant.mangaDownloaderRunnable)
            }
        }
    }
}
