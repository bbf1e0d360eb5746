/*
 * Shows one manga chapter as a vertical list of page pictures inside a full-screen scroll view,
 * and switches the system bars and controls on and off with taps and timers. Pages arrive in
 * batches, from the server or from the local database when the chapter is downloaded, and
 * showPages appends each batch to listData, which the adapter shares. Reaching the bottom of the
 * list moves the page offset on by one batch and loads more; once the last batch is in, it opens
 * the next chapter in place. Picture bytes come back through the InputStream apiHandler, are sized
 * by setImageDrawable and are counted in pageLoaded until the loading flag can be cleared. The
 * first visible page is recorded as reading history whenever scrolling stops and again on pause.
 */
package com.bramelix.app.mobile.v3.activity

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.WindowInsets
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Toast

import androidx.core.graphics.drawable.toBitmap
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.gson.Gson
import com.bramelix.app.mobile.v3.R
import com.bramelix.app.mobile.v3.bean.ApiStorage
import com.bramelix.app.mobile.v3.bean.DataRunnable
import com.bramelix.app.mobile.v3.bean.Page
import com.bramelix.app.mobile.v3.bean.RoomResult
import com.bramelix.app.mobile.v3.bean.response.ResponseChapterDetail
import com.bramelix.app.mobile.v3.bean.response.ResponsePage
import com.bramelix.app.mobile.v3.bean.response.Status
import com.bramelix.app.mobile.v3.callback.CustomInterstitialAds
import com.bramelix.app.mobile.v3.databinding.ActivityReadMangaBinding
import com.bramelix.app.mobile.v3.handler.GetPageHandler
import com.bramelix.app.mobile.v3.runnable.GetDownloadedPagesRunnable
import com.bramelix.app.mobile.v3.runnable.LatteImageLoader
import com.bramelix.app.mobile.v3.runnable.StoreChapterRunnable
import com.bramelix.app.mobile.v3.util.ConfigLoader
import com.bramelix.app.mobile.v3.util.Constant
import com.bramelix.app.mobile.v3.util.Constant.BUFFER_SIZE
import com.bramelix.app.mobile.v3.util.Constant.ENDPOINT_API_GET_CHAPTER_DETAIL
import com.bramelix.app.mobile.v3.util.Constant.ENDPOINT_API_GET_PAGES
import com.bramelix.app.mobile.v3.util.Constant.METHOD_GET
import com.bramelix.app.mobile.v3.util.Constant.PARAM_CHAPTER_ID
import com.bramelix.app.mobile.v3.util.Constant.PARAM_DOWNLOADED
import com.bramelix.app.mobile.v3.util.Constant.PARAM_MANGA_ID
import com.bramelix.app.mobile.v3.util.Constant.PARAM_PAGE_NUMBER
import com.bramelix.app.mobile.v3.util.Constant.PREF_MODE
import com.bramelix.app.mobile.v3.util.Constant.PREF_SESSION
import com.bramelix.app.mobile.v3.util.Constant.PREF_SETTINGS
import com.bramelix.app.mobile.v3.util.Constant.RECYCLER_LOAD_MANGA_PAGE
import com.bramelix.app.mobile.v3.util.Constant.REQUEST_STAGE_GET_CHAPTER_DETAIL
import com.bramelix.app.mobile.v3.util.Constant.REQUEST_STAGE_GET_DOWNLOADED_PAGE
import com.bramelix.app.mobile.v3.util.Constant.REQUEST_STAGE_GET_PAGES
import com.bramelix.app.mobile.v3.util.Constant.REQUEST_STAGE_GET_PAGE_PICTURE_DIRECT
import com.bramelix.app.mobile.v3.util.Constant.REQUEST_STAGE_STORE_CHAPTER
import com.bramelix.app.mobile.v3.util.Constant.RUNNABLE_LOAD_IMAGE_WITH_CONTENT
import com.bramelix.app.mobile.v3.util.Constant.RUNNABLE_LOAD_INTERSTITIAL_ADS
import com.bramelix.app.mobile.v3.util.Constant.RUNNABLE_LOAD_PAGE_FROM_STORAGE
import com.bramelix.app.mobile.v3.util.Constant.RUNNABLE_STAGE_LOADING_IMAGES
import com.bramelix.app.mobile.v3.util.MangaPageHistoryUtil
import com.bramelix.app.mobile.v3.util.SessionLoader
import com.bramelix.app.mobile.v3.view.LatteImageView
import com.bramelix.app.mobile.v3.view.LatteRecyclerReadMangaAdapter

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.util.ArrayList
import java.util.Date
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import org.apache.commons.lang3.StringUtils

/**
 * Full-screen activity that shows the pages of a manga chapter and shows and
 * hides the system UI (i.e. status bar and navigation/system bar) with user interaction.
 */
class ReadMangaActivity : BaseActivity() {
    private lateinit var binding: ActivityReadMangaBinding

    private lateinit var fullscreenContent: ScrollView
    private lateinit var fullscreenContentControls: LinearLayout
    /**
     * True while the bars and controls are shown: toggle() calls hide() when it is true, hide()
     * sets it false and show() sets it true.
     */
    private var isFullscreen: Boolean = false
    private lateinit var layoutReadManga: LinearLayout
    private var countRequest: Int = 0
    private var countResp: Int = 0
    private lateinit var recyclerView: RecyclerView
    private lateinit var scrollView: ScrollView
    private lateinit var layoutManager: LinearLayoutManager
    /**
     * Read from the intent extras. Several paths use !! on it, so a chapter cannot be stored or
     * loaded from storage without it.
     */
    private var mangaId: Int? = null
    private var chapterId: Long? = null
    /**
     * Replaced by showPages on every batch, and null when the response names no next chapter; the
     * scroll listener uses it to choose between opening that chapter and a "No more chapter"
     * toast.
     */
    private var nextChapterId: Long? = null
    /**
     * Total page count of the chapter, from the response or from the number of stored pages.
     * showPages compares it with page + batch size to detect the last batch.
     */
    private var lastPageNumber: Int = 0
    private var lastRetrievedPageNumber: Int? = null
    private var previousChapterId: Int? = null
    private lateinit var executor: ExecutorService
    private var endOfChapterReached: Boolean = false
    var downloadedPages: List<Page> = ArrayList<Page>()
    /**
     * Selects the source of every load: the database when true, the server when false. The adapter
     * is also built with it.
     */
    private var downloaded: Boolean = false
    /**
     * Counts picture answers since the last reset, whether they succeeded or failed. When it
     * reaches listData.size, loading is cleared so the next scroll to the end can fetch more.
     */
    private var pageLoaded: Int = 0
    private var reachBottom: Int = -1

    /**
     * Runs all show and hide steps on the thread that built the activity. Each step is removed
     * before being posted again, so only the latest request for a step is pending.
     */
    private val hideHandler = Handler(Looper.myLooper()!!)


    /**
     * Second half of hide(). On API 30 and later it hides both bar types through the
     * WindowInsetsController; older versions use the legacy visibility flags, where
     * IMMERSIVE_STICKY lets a swipe bring the bars back for a moment.
     */
    @SuppressLint("InlinedApi")
    private val hidePart2Runnable = Runnable {
        // Delayed removal of status and navigation bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            fullscreenContent.windowInsetsController?.hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
        } else {
            fullscreenContent.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LOW_PROFILE or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        }
    }
    /**
     * Second half of show(). The action bar and controls appear only after UI_ANIMATION_DELAY,
     * once the system bars are back.
     */
    private val showPart2Runnable = Runnable {
        // Delayed display of UI elements
        supportActionBar?.show()
        fullscreenContentControls.visibility = View.VISIBLE
    }
    /**
     * A single instance, so delayedHide can cancel a pending hide by identity before posting a new
     * one.
     */
    private val hideRunnable = Runnable { hide() }

    /**
     * Touch listener to use for in-layout UI controls to delay hiding the
     * system UI. This is to prevent the jarring behavior of controls going away
     * while interacting with activity UI.
     */
    private val delayHideTouchListener = View.OnTouchListener { view, motionEvent ->
        when (motionEvent.action) {
            // Every touch-down restarts the 3000 ms hide timer, so the controls stay up while they
            // are being used.
            MotionEvent.ACTION_DOWN -> if (AUTO_HIDE) {
                delayedHide(AUTO_HIDE_DELAY_MILLIS)
            }
            // performClick on release keeps click handling and accessibility events working for a
            // view that has a touch listener.
            MotionEvent.ACTION_UP -> view.performClick()
            else -> {
            }
        }
        // The event is never consumed, so the view's own click handling still runs.
        false
    }

    /**
     * Set and shown at once when runnableHandler receives an ad under
     * RUNNABLE_LOAD_INTERSTITIAL_ADS.
     */
    private var adViewInterstitial: InterstitialAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityReadMangaBinding.inflate(layoutInflater)
        applyTheme()
        setContentView(binding.root)

        // Set up the user interaction to manually show or hide the system UI.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        isFullscreen = true

        fullscreenContent = binding.fullscreenContent
        fullscreenContent.setOnClickListener { toggle() }
        fullscreenContentControls = binding.fullscreenContentControls

        binding.dummyButton.setOnTouchListener(delayHideTouchListener)

        // The extras must be stored as an Int manga id, a Long chapter id and an Int page number:
        // b.get returns the boxed value and each cast requires that exact type.
        intent?.extras?.let { b ->
            b.get(PARAM_MANGA_ID)?.let {
                mangaId = it as Int
            }
            b.get(PARAM_CHAPTER_ID)?.let {
                chapterId = it as Long
            }
            b.get(PARAM_PAGE_NUMBER)?.let {
                // With no page number extra, loading starts at offset 0.
                page = it as Int
            } ?: run { page = 0 }
            // getBoolean gives false when the extra is absent, so the server path is the default.
            downloaded = b.getBoolean(PARAM_DOWNLOADED)
        }

        lastRetrievedPageNumber = 0
        try {
            initComponent()
        } catch (e: Exception) {

        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // Trigger the initial hide() shortly after the activity has been
        // created, to briefly hint to the user that UI controls
        // are available.
        delayedHide(100)
    }

    override fun onPause() {
        super.onPause()
        // Where the user stopped is recorded, kept in the session and sent to the server.
        try {
            // Both ids are needed to record a position. getOrNull turns a missing position (-1
            // when nothing is laid out) into a null page, so a null page id is recorded instead.
            mangaId?.let { mangaId ->
                chapterId?.let { chapterId ->
                    val page = listData.getOrNull(layoutManager.findFirstVisibleItemPosition()) as Page?
                    MangaPageHistoryUtil.putHistory(mangaId.toLong(), chapterId, page?.id?.toLong(), Date(),
                        getSharedPreferences(PREF_SESSION, PREF_MODE))
                }
            }
            // Runs after putHistory, so the position just recorded is part of what is written to
            // the session.
            MangaPageHistoryUtil.writeHistoryToSession(getSharedPreferences(PREF_SESSION, PREF_MODE))
            callUpdateMangaPageHistory()
        } catch (e: Exception) {
        }
    }

    private fun toggle() {
        if (isFullscreen) {
            hide()
        } else {
            show()
        }
    }

    /**
     * Works in two steps: the action bar and controls go at once, and the system bars 300 ms
     * later. Any pending second step of show() is cancelled first so it cannot bring the controls
     * back.
     */
    private fun hide() {
        // Hide UI first
        supportActionBar?.hide()
        fullscreenContentControls.visibility = View.GONE
        isFullscreen = false

        // Schedule a runnable to remove the status and navigation bar after a delay
        hideHandler.removeCallbacks(showPart2Runnable)
        hideHandler.postDelayed(hidePart2Runnable, UI_ANIMATION_DELAY.toLong())
    }

    /**
     * The reverse of hide(): the system bars come back at once, the controls after the delay, and
     * a pending hidePart2Runnable is cancelled so the bars stay visible.
     */
    @SuppressLint("InlinedApi")
    private fun show() {
        // Show the system bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            fullscreenContent.windowInsetsController?.show(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
        } else {
            fullscreenContent.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        }
        isFullscreen = true

        // Schedule a runnable to display UI elements after a delay
        hideHandler.removeCallbacks(hidePart2Runnable)
        hideHandler.postDelayed(showPart2Runnable, UI_ANIMATION_DELAY.toLong())
    }

    /**
     * Schedules a call to hide() in delay milliseconds, canceling any
     * previously scheduled calls.
     */
    private fun delayedHide(delayMillis: Int) {
        // Removing first makes repeated calls restart the timer: calls at 0 ms and at 2000 ms with
        // 3000 ms each hide at 5000 ms, not at 3000 ms.
        hideHandler.removeCallbacks(hideRunnable)
        hideHandler.postDelayed(hideRunnable, delayMillis.toLong())
    }

    companion object {
        /**
         * Whether or not the system UI should be auto-hidden after
         * [AUTO_HIDE_DELAY_MILLIS] milliseconds.
         */
        private const val AUTO_HIDE = true

        /**
         * If [AUTO_HIDE] is set, the number of milliseconds to wait after
         * user interaction before hiding the system UI.
         */
        private const val AUTO_HIDE_DELAY_MILLIS = 3000

        /**
         * Some older devices needs a small delay between UI widget updates
         * and a change of the status and navigation bar.
         */
        private const val UI_ANIMATION_DELAY = 300
    }

    /**
     * Called for the first chapter and again for each next chapter. The local config can switch
     * ads off; otherwise the load result goes to a CustomInterstitialAds callback built for this
     * activity.
     */
    fun loadInterstitialAd() {
        val sharedPref = getSharedPreferences(PREF_SETTINGS, PREF_MODE)
        val config = ConfigLoader(sharedPref, null, baseContext, null)
            .loadLocalConfig()
        if (!config.disableAds) {
            val adRequest = AdRequest.Builder().build()
            InterstitialAd.load(this, getString(R.string.ads_unit_id_interstitial),
                adRequest, CustomInterstitialAds(this)
            )
        }
    }

    /**
     * The same list object is given to each adapter, so every change must be followed by a notify
     * call, and resetRecyclerView clears it in place instead of replacing it.
     */
    private var listData: MutableList<Any> = ArrayList<Any>()

    /**
     * Order matters: the database must exist before any load, size must be set before the first
     * request uses it, and the adapter and scroll listener must be in place before showPages
     * inserts rows.
     */
    fun initComponent() {
        database = createDatabase()
        executor = Executors.newSingleThreadExecutor()
        recyclerView = findViewById(R.id.recyclerView)
        scrollView = findViewById(R.id.fullscreen_content)
        // Batch length: it goes into the page request and is the step by which addPage moves the
        // offset.
        size = RECYCLER_LOAD_MANGA_PAGE
        pageLoaded = 0
        reachBottom = -1
        layoutReadManga = findViewById(R.id.layoutReadManga)
        layoutManager = LinearLayoutManager(baseContext)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = layoutManager
        val adapter = LatteRecyclerReadMangaAdapter<Page>(
            listData,
            null,
            this,
            downloaded,
            mangaId
        )
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // canScrollVertically(1) is false at the bottom. onScrolled fires many times
                // there, and the loading check keeps it to one request per batch.
                if (!recyclerView.canScrollVertically(1)) {
                    if (!loading && hasMoreData) {
                        // The offset moves before the request, so the request asks for the batch
                        // after the one shown; for size 10 the offset goes from 0 to 10.
                        addPage()
                        loadMoreData()
                    } else if (!loading && !hasMoreData) {
                        // Reaching the end announces the next chapter and opens it in place: an
                        // overscroll at the end dispatches no onScrolled to wait for.
                        nextChapterId?.let {
                            Toast.makeText(applicationContext, "Loading next chapter", Toast.LENGTH_SHORT).show()
                            loadNextChapter()
                        } ?: run {
                            Toast.makeText(applicationContext, "No more chapter", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Only when scrolling stops, so the history is written once per fling and not on
                // every frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
                    try {
                        mangaId?.let { mangaId ->
                            chapterId?.let { chapterId ->
                                (listData[firstVisiblePosition] as Page).id?.let { pageId ->
                                    MangaPageHistoryUtil.putHistory(
                                        mangaId.toLong(), chapterId, pageId.toLong(), Date(),
                                        getSharedPreferences(PREF_SESSION, PREF_MODE)
                                    )
                                }
                            }
                        }
                    } catch (e: Exception) {
                    }
                }
            }
        })
        loadInterstitialAd()
        // A downloaded chapter is already in the database and is read with no server.
        if (!downloaded) callApiDetailChapter()
        // The first batch uses the page offset taken from the intent.
        loadMoreData()
    }

    /**
     * Does nothing when the database or chapterId is null. The stored pages come back to
     * databaseHandler under REQUEST_STAGE_GET_DOWNLOADED_PAGE.
     */
    fun getLocalPages() {
        database?.let { db ->
            chapterId?.let { cid ->
                callDatabase(GetDownloadedPagesRunnable(REQUEST_STAGE_GET_DOWNLOADED_PAGE, db, cid.toInt(),
                    GetPageHandler(REQUEST_STAGE_GET_DOWNLOADED_PAGE, null, this, null)))
            }
        }
    }

    /**
     * The URL carries the adult filter as 1 or 0 and the chapter id. A successful answer is stored
     * in the database through storeChapterDetail.
     */
    fun callApiDetailChapter() {
        val session = SessionLoader.getSession(getSharedPreferences(PREF_SESSION, PREF_MODE))
        val config = ConfigLoader(
            getSharedPreferences(PREF_SETTINGS, PREF_MODE),
            null,
            baseContext,
            null
        ).loadLocalConfig()
        val url = String.format(
            ENDPOINT_API_GET_CHAPTER_DETAIL,
            if (config.adultFilter) 1 else 0,
            chapterId
        )
        callApi(url, METHOD_GET, REQUEST_STAGE_GET_CHAPTER_DETAIL, session, null, null)
    }

    fun callApiLoadPages() {
        // loading is set before the request goes out. It is cleared by a failed answer, by an
        // empty or missing batch, or once every picture has been counted in pageLoaded.
        loading = true
        countRequest = 0
        countResp = 0
        val session = SessionLoader.getSession(getSharedPreferences(PREF_SESSION, PREF_MODE))
        val config = ConfigLoader(
            getSharedPreferences(PREF_SETTINGS, PREF_MODE),
            null,
            baseContext,
            null
        ).loadLocalConfig()
        // The format arguments go in this order: adult filter flag, chapter id, page offset, batch
        // size.
        val url = String.format(
            ENDPOINT_API_GET_PAGES,
            if (config.adultFilter) 1 else 0,
            chapterId,
            page,
            size
        )
        callApi(url, METHOD_GET, REQUEST_STAGE_GET_PAGES, session, null, null)
    }

    /**
     * Stored rows are turned into Page objects and wrapped in a successful ResponsePage, so
     * downloaded chapters take the same showPages path as server ones. showPages changes views, so
     * it runs on the UI thread.
     */
    override fun databaseHandler(roomResult: RoomResult) {
        try {
            if (StringUtils.equalsIgnoreCase(REQUEST_STAGE_GET_DOWNLOADED_PAGE, roomResult.stage)) {
                val pages = ArrayList<Page>()
                roomResult.pages?.forEach {
                    pages.add(Page(it.pageId, it.chapterId, it.source, it.remarks, it.picture, it.page_number, null, null))
                }
                // Because the count equals the number of rows, the check in showPages (0 + n >= n)
                // ends the chapter after this single load.
                lastPageNumber = pages.size
                var nextChapter: Int? = null
                roomResult.nextChapterId?.let {
                    nextChapter = it.toInt()
                }
                this.runOnUiThread {
                    showPages(ResponsePage(true, Status(null, null), null, nextChapter, null, pages, null))
                }
            }
        }catch (e: Exception) {

        }
    }

    override fun apiHandler(
        requestStage: String,
        response: String?,
        apiStorage: ApiStorage?
    ) {
        try {
            if (StringUtils.equalsIgnoreCase(requestStage, REQUEST_STAGE_GET_PAGES)) {
                // The response body is parsed with Gson into the type that matches the request
                // stage.
                val resp = Gson().fromJson(response, ResponsePage::class.java)
                if (resp.success) {
                    showPages(resp)
                } else {
                    // The same batch is asked again on the next scroll to the end.
                    loading = false
                    // Undoes addPage. With size 10, a failed batch at offset 20 leaves 10, and the
                    // next addPage returns it to 20; a failed first batch at 0 leaves -10, which
                    // addPage brings back to 0.
                    page -= size
                    showError(resp, "Failed to load pages")
                }
            } else if (StringUtils.equalsIgnoreCase(requestStage, REQUEST_STAGE_GET_CHAPTER_DETAIL)) {
                val resp = Gson().fromJson(response, ResponseChapterDetail::class.java)
                if(resp.success) {
                    storeChapterDetail(resp)
                } else {
                    showError(resp, "Failed to load chapter detail")
                }
            } else if (StringUtils.equalsIgnoreCase(requestStage, REQUEST_STAGE_GET_PAGE_PICTURE_DIRECT)) {
                // A picture the server could not give arrives here and counts as answered.
                pageLoaded++
                if(pageLoaded >= listData.size) {
                    loading = false
                }
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Only picture answers are handled here. When apiStorage, its view or the stream is null,
     * nothing is drawn or counted. The stream is read to its end in BUFFER_SIZE chunks and each
     * chunk is cut to the nRead bytes actually read before it is kept.
     */
    override fun apiHandler(requestStage: String, response: InputStream?, apiStorage: ApiStorage?) {
        if(StringUtils.equalsIgnoreCase(requestStage, REQUEST_STAGE_GET_PAGE_PICTURE_DIRECT)) {
            apiStorage?.let { apiStorage ->
                apiStorage.view?.let { view ->
                    response?.let {
                        val bos = ByteArrayOutputStream()
                        var nRead: Int
                        var data = ByteArray(BUFFER_SIZE)
                        nRead = response.read(data)
                        while(nRead != -1) {
                            bos.write(data.copyOfRange(0, nRead))
                            data = ByteArray(BUFFER_SIZE)
                            nRead = response.read(data)
                        }
                        // The bytes are kept in bos, so they can be decoded here and still be
                        // stored afterwards.
                        val bis = ByteArrayInputStream(bos.toByteArray())
                        // Returns null when the bytes cannot be decoded. Nothing is shown in that
                        // case, but the picture still counts as answered.
                        Drawable.createFromResourceStream(
                            null,
                            null,
                            bis,
                            null
                        )?.let {
                            setImageDrawable(view, it, scrollView.width)
                            (view as LatteImageView).loaded = true
                            if(isAutoDownload()) {
                                // A new stream over the same bytes is needed because decoding has
                                // already consumed bis.
                                storePageIntoStorage(apiStorage.mangaId, apiStorage.chapterId!!, apiStorage.pageId!!, ByteArrayInputStream(bos.toByteArray()))
                            }
                            pageLoaded++
                            if(pageLoaded >= listData.size) {
                                loading = false
                            }
                        } ?: run {
                            pageLoaded++
                            if(pageLoaded >= listData.size) {
                                loading = false
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies results delivered by stage. Pictures from storage take the width of the layout
     * passed with them; content pictures take the scroll view width and are marked loaded.
     */
    override fun runnableHandler(
        requestStage: String,
        data: DataRunnable
    ) {
        try {
            if (StringUtils.equalsIgnoreCase(requestStage, RUNNABLE_LOAD_PAGE_FROM_STORAGE)) {
                data.drawable?.let { d ->
                    data.imageView?.let { iv ->
                        data.layout?.let { l ->
                            setImageDrawable(iv, d, l.width)
                        }
                    }
                }
            } else if (StringUtils.equalsIgnoreCase(
                    requestStage,
                    RUNNABLE_STAGE_LOADING_IMAGES
                )
            ) {
                // Placeholder art goes through setLoadingImageDrawable, which gives a fixed square
                // and does not use page scaling.
                data.drawable?.let { d ->
                    data.imageView?.let { iv ->
                        data.layout?.let { l ->
                            setLoadingImageDrawable(iv, d)
                        }
                    }
                }
            } else if (StringUtils.equalsIgnoreCase(requestStage, RUNNABLE_LOAD_INTERSTITIAL_ADS)) {
                // The ad is stored and shown on this activity as soon as it arrives.
                data.adsInterstitialAd?.let {
                    adViewInterstitial = it
                    adViewInterstitial?.show(this)
                }
            } else if (StringUtils.equalsIgnoreCase(requestStage, RUNNABLE_LOAD_IMAGE_WITH_CONTENT)) {
                data.imageView?.let { iv ->
                    data.drawable?.let {
                        setImageDrawable(iv, it, scrollView.width)
                        (iv as LatteImageView).loaded = true
                    }
                }
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Does nothing when the response has no data or the database is null. It needs mangaId set,
     * because the chapter is stored under that manga.
     */
    fun storeChapterDetail(resp: ResponseChapterDetail) {
        resp.data?.let { c ->
            database?.let { db ->
                callDatabase(StoreChapterRunnable(REQUEST_STAGE_STORE_CHAPTER, db, c, null, mangaId!!.toLong(), this))
            }
        }
    }

    /**
     * The chapter and page ids are passed on as Int. The loader is sent with
     * RUNNABLE_STAGE_LOADING_IMAGES, the stage that runnableHandler answers with
     * setLoadingImageDrawable.
     */
    fun setLoadingImage(pageImage: View, mangaId: Int, chapterId: Long, pageId: Long) {
        Constant.runner.execute(
            LatteImageLoader(
                RUNNABLE_STAGE_LOADING_IMAGES,
                this,
                null,
                DataRunnable(mangaId, chapterId.toInt(), pageId.toInt(), pageImage, null)
            )
        )
    }

    /**
     * lastPageNumber changes only when the response gives one, while nextChapterId is overwritten
     * on every call, null included.
     */
    fun showPages(resp: ResponsePage) {
        resp.last_page_number?.let {
            lastPageNumber = it
        }

        resp.next_chapter?.let {
            nextChapterId = it.toLong()
        } ?: run {
            nextChapterId = null
        }

        resp.data?.let { data ->
            if (data.size < 1) {
                hasMoreData = false
                endOfChapterReached = true
                // No picture is coming to end the loading.
                loading = false
            } else {
                // Example: 25 pages and size 10. Offset 0 gets 10 (10 < 25), offset 10 gets 10 (20
                // < 25), and offset 20 gets 5 (25 >= 25), which ends the chapter.
                if(page + data.size >= lastPageNumber) {
                    hasMoreData = false
                    endOfChapterReached = true
                }
            }
            // In downloaded mode the whole list is replaced and inserted from position 0, not just
            // the new batch.
            if(downloaded) {
                resetRecyclerView()
                listData.addAll(data)
                recyclerView.adapter?.notifyItemRangeInserted(0, listData.size)
            } else {
                // The new rows start at the old size. Each page gets the response headers before
                // the insert is signalled, so they are already set when those rows are bound.
                val oldSize = listData.size
                listData.addAll(data)
                recyclerView.adapter?.let { adapter ->
                    data.forEach { newPage ->
                        newPage.headers = resp.http_header
                    }
                    adapter.notifyItemRangeInserted(oldSize, data.size)
                }
            }
        } ?: run {
            // A response with no data list ends the chapter at once and frees loading.
            hasMoreData = false
            loading = false
        }
    }

    /**
     * A fixed 200 by 200 pixel box with CENTER scaling, so the placeholder is drawn at its own
     * size on the loading background.
     */
    fun setLoadingImageDrawable(pageImage: View, drawable: Drawable) {
        (pageImage as ImageView).apply {
            setImageDrawable(drawable)
            setBackgroundResource(R.drawable.loading_figure_page_background)
            layoutParams.width = 200
            layoutParams.height = 200
            scaleType = ImageView.ScaleType.CENTER
        }
    }

    /**
     * Scales narrower images up to the layout width and keeps the aspect ratio. For example,
     * layout 1080 and bitmap 720x1600 give a factor of 1.5 and a 1080x2400 view. An image at least
     * as wide as the layout takes the layout width and the height that keeps its aspect ratio.
     */
    fun setImageDrawable(pageImage: View, drawable: Drawable, layoutWidth: Int) {
        (pageImage as ImageView).apply {
            setImageDrawable(drawable)
            scaleType = ImageView.ScaleType.CENTER_CROP
            // The bitmap is only used for the image's pixel size.
            val bitmap = drawable.toBitmap()
            val width = bitmap.width
            val height = bitmap.height

            // Default for images at least as wide as the layout. Layout 1080 and bitmap 2160x3000
            // give a height of 3000 * 1080 / 2160 = 1500 and a width of 1080.
            var adjustedHeight = (height.toFloat() * layoutWidth.toFloat() / width.toFloat()).toInt()
            var adjustedWidth = layoutWidth

            // Scale narrower images up to the layout width, keeping the aspect ratio
            if(layoutWidth > width) {
                val scaleFactor = layoutWidth.toFloat() / width.toFloat()
                adjustedHeight = (height.toFloat() * scaleFactor).toInt()
                adjustedWidth = (width.toFloat() * scaleFactor).toInt()
            }

            // The view takes the image's aspect ratio, so CENTER_CROP has almost nothing to trim
            // beyond rounding.
            layoutParams.width = adjustedWidth
            layoutParams.height = adjustedHeight
        }
    }

    override fun toFirstPage() {
        TODO("Not yet implemented")
    }

    override fun toNextPage() {

    }

    override fun toPrevPage() {
        TODO("Not yet implemented")
    }

    /**
     * Needs mangaId and the page's chapter and page ids (each asserted with !!). layoutReadManga
     * is passed along so runnableHandler can size the picture to its width.
     */
    fun loadPagesFromStorage(page: Page, pageImage: View) {
        Constant.runner.execute(
            LatteImageLoader(
                RUNNABLE_LOAD_PAGE_FROM_STORAGE,
                this,
                null,
                DataRunnable(
                    mangaId!!,
                    page.chapter_id!!,
                    page.id!!,
                    pageImage,
                    layoutReadManga
                )
            )
        )
    }

    /**
     * Moves the batch offset forward by one batch. apiHandler reverses this when the batch fails.
     */
    override fun addPage() {
        page += size
    }

    /**
     * Picks the page source set by the downloaded flag from the intent.
     */
    override fun loadMoreData() {
        if (downloaded) {
            getLocalPages()
        } else {
            callApiLoadPages()
        }
    }

    fun resetRecyclerView() {
        // Clears the pages shown. A new adapter starts its own count of generated rows again.
        listData.clear()
        pageLoaded = 0
        // The new adapter is bound to the same cleared list.
        recyclerView.adapter = LatteRecyclerReadMangaAdapter<Page>(listData, null, this, downloaded, mangaId)
    }

    override fun toLastPage() {
        TODO("Not yet implemented")
    }

    override fun refreshDownloadStatus(stage: String?, message: String?) {
        TODO("Not yet implemented")
    }

    /**
     * The old chapter's rows are cleared before chapterId is replaced, and the offset and
     * hasMoreData are reset, so the new chapter starts from its first batch. With a null
     * nextChapterId nothing is requested.
     */
    fun loadNextChapter() {
        resetRecyclerView()
        chapterId = nextChapterId
        page = 0
        reachBottom = -1
        hasMoreData = true
        chapterId?.let {
            loadInterstitialAd()
            if (!downloaded) callApiDetailChapter()
            loadMoreData()
        }
    }

    /**
     * The response text is used as the picture address. When convertContentToDrawable gives a
     * drawable, it is sized to the scroll view width. This path neither marks the view loaded nor
     * adds to pageLoaded.
     */
    fun loadImageFromDirectUrl(response: String?, apiStorage: ApiStorage?) {
        response?.let { url ->
            apiStorage?.let { a ->
                a.view?.let { v ->
                    convertContentToDrawable(url)?.let { drawable ->
                        setImageDrawable(v, drawable, scrollView.width)
                    }
                }
            }
        }
    }
}
