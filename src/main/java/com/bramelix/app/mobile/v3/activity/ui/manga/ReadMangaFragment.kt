/*
 * Shows a chapter's pages a batch at a time, with Next and Prev buttons that step through the
 * chapter and cross into the chapters beside it. The arguments set the chapter and the first page,
 * and initComponent wires the buttons and sends the first request. callApiLoadPages builds the
 * pages URL from the adult-filter setting, chapterId, start and size. The string apiHandler parses
 * the reply for showPages, which adds one view per page and requests each picture; the stream
 * apiHandler then fills that page's view. togglePagingButton moves start to the last page shown
 * and sets both buttons, and the click handlers read that shared state.
 */
package com.bramelix.app.mobile.v3.activity.ui.manga

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.graphics.drawable.toBitmap
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.bramelix.app.mobile.v3.R
import com.bramelix.app.mobile.v3.activity.ui.BaseFragment
import com.bramelix.app.mobile.v3.bean.ApiStorage
import com.bramelix.app.mobile.v3.bean.DataRunnable
import com.bramelix.app.mobile.v3.bean.RoomResult
import com.bramelix.app.mobile.v3.bean.response.ResponseMangaPage
import com.bramelix.app.mobile.v3.bean.response.ResponsePage
import com.bramelix.app.mobile.v3.util.ConfigLoader
import com.bramelix.app.mobile.v3.util.Constant
import com.bramelix.app.mobile.v3.util.SessionLoader
import java.io.InputStream
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.apache.commons.lang3.StringUtils

class ReadMangaFragment : BaseFragment() {

    companion object {
        /**
         * No arguments are set here, so the block in onCreateView does nothing and start keeps the
         * value it already has.
         */
        fun newInstance() = ReadMangaFragment()
    }

    private lateinit var layoutPages: LinearLayout
    private var btnNext: Button? = null
    private var btnPrev: Button? = null


    private var mangaId: Int? = null
    /**
     * This is the chapter being read; Next or Prev changes it when they cross into another
     * chapter.
     */
    private var chapterId: Long? = null
    /**
     * This holds the last non-null page_number in the most recent batch, in response order. It is
     * not reset between batches.
     */
    private var lastRetrievedPageNumber: Int? = null
    /**
     * This is taken from a response's previous_chapter; Prev on page 1 switches to it.
     */
    private var previousChapterId: Int? = null
    /**
     * This is non-null only while the shown batch ends the chapter and the response named a next
     * chapter. togglePagingButton clears it on every call.
     */
    private var nextChapterId: Int? = null


    private var executor: ExecutorService? = null


    private lateinit var viewModel: ReadMangaViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        arguments?.let {

            // Each argument is cast to its exact boxed type: Int for the manga id and page number,
            // Long for the chapter id. A value stored under any other type throws here, outside
            // the try below.
            val mangaIdArg = it[Constant.PARAM_MANGA_ID]
            if (mangaIdArg != null) {
                mangaId = mangaIdArg as Int
            }
            val chapterIdArg = it[Constant.PARAM_CHAPTER_ID]
            if (chapterIdArg != null) {
                chapterId = chapterIdArg as Long
            }
            // With no page argument, start is 0, so the first request asks for pages from 0.
            val pageNumberArg = it[Constant.PARAM_PAGE_NUMBER]
            if (pageNumberArg != null) {
                start = pageNumberArg as Int
            } else {
                start = 0
            }
        }

        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.fragment_read_manga, container, false)
        // An exception from finding the views or sending the first request is dropped, and the
        // inflated layout is still returned.
        try {
            initComponent(view)
        } catch (e: Exception) {

        }

        return view
    }

    /**
     * This must run after the arguments are read, because its last step sends a request built from
     * chapterId and start.
     */
    fun initComponent(view: View) {

        layoutPages = view.findViewById(R.id.layoutPages)
        btnNext = view.findViewById(R.id.btnNext)
        btnPrev = view.findViewById(R.id.btnPrev)


        executor = Executors.newSingleThreadExecutor()

        // define button actions
        btnNext!!.setOnClickListener {
            // start holds the last page number already shown, so this requests the page after it.
            // At the chapter's end the click switches to the next chapter, and this requests page 1.
            nextChapterId?.let { chapterId = it.toLong(); start = 0 }
            start += 1
            callApiLoadPages()
        }

        btnPrev!!.setOnClickListener {
            // On page 1 with a known previous chapter, only the chapter changes, so page 1 of that
            // chapter is requested. With no previous chapter, page 1 is simply reloaded.
            if (start == 1) {
                if (previousChapterId != null) {
                    chapterId = previousChapterId!!.toLong()
                } else {
                    start = 1
                }
            } else {
                // Stepping back by size is clamped at page 1. For example, start 12 with size 5
                // gives 7, and start 3 with size 5 gives 1.
                if (start - size < 1) {
                    start = 1
                } else {
                    start -= size
                }
            }
            // The earlier pages take the place of those shown rather than going below them.
            layoutPages.removeAllViews()

            callApiLoadPages()
        }

        // initialization
        callApiLoadPages()

    }

    fun callApiLoadPages() {
        // The session and the local config are read again on every call, so a changed adult filter
        // takes effect on the next request.
        val session = SessionLoader.getSession(
            requireActivity().getSharedPreferences(
                Constant.PREF_SESSION,
                Constant.PREF_MODE
            )
        )

        val localConfig = ConfigLoader(
            requireActivity().getSharedPreferences(
                Constant.PREF_SETTINGS,
                Constant.PREF_MODE
            ), null, requireContext(), null
        ).loadLocalConfig()

        // The format arguments fill in, in order, the filter flag as 1 or 0, chapterId, start and
        // size. For example, filter on, chapter 42, start 6 and size 5 give (1, 42, 6, 5).
        val url: String = String.format(
            Constant.ENDPOINT_API_GET_PAGES,
            if (localConfig.adultFilter) 1 else 0,
            chapterId,
            start,
            size
        )


        // The reply is picked out in apiHandler by this same stage constant.
        callApi(
            url,
            Constant.METHOD_GET,
            Constant.REQUEST_STAGE_GET_PAGES,
            session,
            null,
            null
        )
    }


    /**
     * The stage is compared without regard to case. Any exception from parsing the JSON or from
     * showPages is caught and dropped.
     */
    override fun apiHandler(requestStage: String, response: String?, apiStorage: ApiStorage?) {
        try {
            if (StringUtils.equalsIgnoreCase(requestStage, Constant.REQUEST_STAGE_GET_PAGES)) {
                val resp = Gson().fromJson(response, ResponsePage::class.java)
                if (resp.success) {
                    showPages(resp)
                } else {
                    showError(resp, "Failed to load pages")
                }
            }
        } catch (_: Exception) {
        }
    }

    override fun apiHandler(requestStage: String, response: InputStream?, apiStorage: ApiStorage?) {
        // Only picture replies with a stream are handled here. The ApiStorage built in showPages
        // carries the target ImageView, so each picture lands in its own page's view, and a view
        // that is not an ImageView gets nothing.
        if (StringUtils.equalsIgnoreCase(requestStage, Constant.REQUEST_STAGE_GET_PAGE_PICTURE_DIRECT) && response != null) {
            (apiStorage?.view as? ImageView)?.setImageDrawable(Drawable.createFromStream(response, null))
        }
    }

    override fun databaseHandler(roomResult: RoomResult) {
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

    override fun refreshDownloadStatus() {
        TODO("Not yet implemented")
    }

    override fun addPage() {
        TODO("Not yet implemented")
    }

    override fun loadMoreData() {
        TODO("Not yet implemented")
    }

    fun showPages(resp: ResponsePage) {
        // This restores the label that togglePagingButton may have changed to the next-chapter or
        // end text.
        btnNext?.text = getString(R.string.button_next)
        resp.data?.let { data ->
            if (start <= 1) {
                layoutPages.removeAllViews()
            }

            for (mangaPage in data) {
                val view: View = layoutInflater.inflate(R.layout.manga_page, null)

                val pageImage: ImageView = view.findViewById(R.id.pageImage)
                layoutPages.addView(view)
                val store = ApiStorage(pageImage)
                // The ApiStorage pairs the page's ImageView with that page's headers for its
                // picture request.
                store.header = mangaPage.headers
                // Each page's picture is fetched from its source into its own view.
                mangaPage.source?.let { callApi(it, Constant.METHOD_GET_MEDIA, Constant.REQUEST_STAGE_GET_PAGE_PICTURE_DIRECT, null, null, store) }

                val pageNumber = mangaPage.page_number
                // Pages without a page_number leave the last retrieved number as it was.
                if (pageNumber != null) {
                    lastRetrievedPageNumber = pageNumber
                }
            }
        }
        togglePagingButton(resp)

    }


    /**
     * Next starts out disabled and is enabled only when more pages or a next chapter are known. If
     * no page number has ever been received, Next stays disabled and start is not moved.
     */
    fun togglePagingButton(resp: ResponsePage) {
        btnNext?.isEnabled = false
        nextChapterId = null
        if (lastRetrievedPageNumber != null) {
            // Next adds 1 to this value, so after pages 6 to 10 are shown, start is 10 and Next
            // requests page 11.
            start = lastRetrievedPageNumber!!

            // click next button
            val lastPageNumber = resp.last_page_number
            // Without last_page_number, Next stays disabled. With last_page_number 20, a last
            // retrieved page of 15 enables Next; a last retrieved page of 20 switches Next to the
            // next chapter, or to the disabled end state if the response names none.
            if (lastPageNumber != null) {
                if (lastRetrievedPageNumber!! < lastPageNumber) {
                    btnNext?.isEnabled = true
                } else {
                    btnNext?.let { button ->
                        button.text = getString(R.string.button_next_chapter)
                        button.isEnabled = true

                        // The next chapter is kept for the click, which switches to it; Prev
                        // before that still steps back within this chapter.
                        nextChapterId = resp.next_chapter
                        if (nextChapterId == null) {
                            button.isEnabled = false
                            button.text = getString(R.string.button_end)
                        }
                    }
                }
            }
        }

        // click previous button
        btnPrev?.isEnabled = false
        // Prev is enabled when a previous chapter is known. Otherwise it depends on start: start
        // 10 enables it and start 0 disables it.
        btnPrev?.let { button ->
            val previousChapter = resp.previous_chapter
            if (previousChapter != null) {
                button.isEnabled = true
                previousChapterId = previousChapter
            } else {
                button.isEnabled = start > 0
            }
        }
    }

    /**
     * If the content yields a drawable, this puts it into the stored ImageView and then resizes
     * that view. A stored view that is not an ImageView throws at the cast.
     */
    fun showSinglePage(resp: ResponseMangaPage, apiStorage: ApiStorage?) {
        resp.data?.attachment_picture?.content?.let { content ->

            val drawable = convertContentToDrawable(content)
            drawable?.let {
                val bitmap: Bitmap = drawable.toBitmap()
                apiStorage?.view?.let { v ->
                    val pageImage = (v as ImageView)

                    pageImage.setImageDrawable(drawable)


                    pageImage.scaleType = ImageView.ScaleType.CENTER_CROP

                    val bitmapWidth = bitmap.width
                    val bitmapHeight = bitmap.height


                    var imageWidth = pageImage.width
                    var imageHeight = pageImage.height
                    // scale the page up to the view width, keeping its aspect ratio
                    if (imageWidth > bitmapWidth) {
                        val ratio = imageWidth / bitmapWidth.toFloat()

                        imageHeight = (bitmapHeight * ratio).toInt()
                        imageWidth = (bitmapWidth * ratio).toInt()
                    }

                    pageImage.layoutParams.width = imageWidth
                    pageImage.layoutParams.height = imageHeight


                }
            }

        }
    }

    override fun dialogHandler(option: String) {
        TODO("Not yet implemented")
    }

    override fun runnableHandler(requestStage: String, data: DataRunnable) {
        TODO("Not yet implemented")
    }

    override fun returnPage() {
        TODO("Not yet implemented")
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The view model is scoped to this fragment. This runs after onCreateView, so viewModel is
        // not yet set while initComponent runs.
        viewModel = ViewModelProvider(this).get(ReadMangaViewModel::class.java)
    }

}
