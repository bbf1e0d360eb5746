/*
 * Shows search results as a vertical list that grows page by page from the manga search endpoint.
 * Filters come from the fragment arguments, and the first request waits for a layout pass, because
 * page size and cover width depend on the scroll view's width. callSearch builds the URL and calls
 * callApi; the string reply comes back through apiHandler, which parses it and hands it to
 * loadSearchResult. Scrolling to the bottom while idle advances the page and searches again. The
 * flags loading and hasMoreData gate these repeat requests.
 */
package com.bramelix.app.mobile.v3.activity.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.ScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.bramelix.app.mobile.v3.R
import com.bramelix.app.mobile.v3.activity.BaseActivity
import com.bramelix.app.mobile.v3.activity.ui.BaseFragment
import com.bramelix.app.mobile.v3.bean.ApiStorage
import com.bramelix.app.mobile.v3.bean.DataRunnable
import com.bramelix.app.mobile.v3.bean.Manga
import com.bramelix.app.mobile.v3.bean.RoomResult
import com.bramelix.app.mobile.v3.bean.response.ResponseTopManga
import com.bramelix.app.mobile.v3.util.Constant.CHARSET_UTF_8
import com.bramelix.app.mobile.v3.util.Constant.DEFAULT_MANGA_PER_LINE
import com.bramelix.app.mobile.v3.util.Constant.DEFAULT_NUM_OF_LINE_RECYCLER_ADAPTER
import com.bramelix.app.mobile.v3.util.Constant.ENDPOINT_API_SEARCH_MANGA
import com.bramelix.app.mobile.v3.util.Constant.FRAGMENT_SEARCH
import com.bramelix.app.mobile.v3.util.Constant.METHOD_GET
import com.bramelix.app.mobile.v3.util.Constant.PARAM_COMPLETION
import com.bramelix.app.mobile.v3.util.Constant.PARAM_GENRE
import com.bramelix.app.mobile.v3.util.Constant.PARAM_KEYWORD
import com.bramelix.app.mobile.v3.util.Constant.PREF_MODE
import com.bramelix.app.mobile.v3.util.Constant.PREF_SESSION
import com.bramelix.app.mobile.v3.util.Constant.REQUEST_STAGE_SEARCH_MANGA
import com.bramelix.app.mobile.v3.util.Constant.RUNNABLE_LOAD_BANNER_ADS
import com.bramelix.app.mobile.v3.util.Constant.RUNNABLE_LOAD_IMAGE_WITH_CONTENT
import com.bramelix.app.mobile.v3.util.SessionLoader
import com.bramelix.app.mobile.v3.util.Temp
import com.bramelix.app.mobile.v3.view.LatteRecyclerListMangaAdapter
import java.io.InputStream
import java.net.URLEncoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.apache.commons.lang3.StringUtils.equalsIgnoreCase

class SearchResultFragment: BaseFragment() {

    companion object {
        fun newInstance() = SearchResultFragment()
    }

    private lateinit var viewModel: SearchResultViewModel

    private lateinit var scrollView: ScrollView
    private lateinit var recyclerView: RecyclerView

    private lateinit var executor: ExecutorService

    /**
     * Each element is one whole page of results, a List of Manga, not a single manga; the adapter
     * holds this same list, so every add must be followed by a notify call.
     */
    private val listData = mutableListOf<Any>()

    /**
     * A null filter is left out of the request URL entirely.
     */
    private var keyword: String? = null
    private var genre: String? = null
    private var completion: String? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        arguments?.let {
            // A missing argument keeps the value already held instead of clearing it.
            keyword = it.getString(PARAM_KEYWORD) ?: keyword
            genre = it.getString(PARAM_GENRE) ?: genre
            completion = it.getString(PARAM_COMPLETION) ?: completion
        }
        val view = inflater.inflate(R.layout.fragment_search_result, container, false)
        try {
            // Any exception thrown during setup is caught here, so the inflated view is still
            // returned.
            initComponent(view)
        } catch (e: Exception) { /* ignored */ }

        return view
    }

    fun initComponent(view: View) {
        executor = Executors.newSingleThreadExecutor()

        scrollView = view.findViewById(R.id.scrollView)
        recyclerView = view.findViewById(R.id.recyclerView)

        val recyclerMgr = LinearLayoutManager(requireContext())
        recyclerMgr.orientation = RecyclerView.VERTICAL
        recyclerView.layoutManager = recyclerMgr
        // The adapter is typed on List<Manga> because each row it draws is one page from listData.
        val recyclerAdapter = LatteRecyclerListMangaAdapter<List<Manga>>(listData, this, null)
        recyclerAdapter.navigationAction = R.id.action_nav_search_result_to_nav_manga
        recyclerView.adapter = recyclerAdapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Direction 1 means downward, so this fires only at the bottom of the list, once
                // scrolling has stopped, with no request running and more pages expected.
                if (!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE && !loading &&
                    hasMoreData
                ) {
                    // The page must be advanced before loadMoreData, because callSearch reads page
                    // when it builds the URL.
                    addPage()
                    loadMoreData()
                }
            }
        })

        (requireActivity() as BaseActivity).setActivityTitle(getString(R.string.title_search_result))

        // The width is zero until layout runs, so the first search is held back until this
        // listener sees a real width.
        scrollView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (optimalMangaCoverWidth < 1f) {
                    countEntryPerRow(scrollView.width)
                    // Falls back to the default when countEntryPerRow yields less than one per
                    // row, which also guards the division below.
                    if (entryPerRow < 1) {
                        entryPerRow = DEFAULT_MANGA_PER_LINE
                    }
                    // Page size is one request's worth of rows, for example 3 per row times a line
                    // count of 10 gives 30 entries.
                    size = entryPerRow * DEFAULT_NUM_OF_LINE_RECYCLER_ADAPTER
                    // Integer division happens before the float conversion, so a width of 1000
                    // with 3 per row gives 333.0, from which four paddings are then subtracted.
                    optimalMangaCoverWidth = (scrollView.width / entryPerRow).toFloat()
                    optimalMangaCoverWidth = optimalMangaCoverWidth - (4 * resources.getDimension(R.dimen.padding_catalog_entry))

                    // Removed after the first useful pass so that later layouts don't start more
                    // searches.
                    scrollView.viewTreeObserver.removeOnGlobalLayoutListener(this)

                    callSearch()
                }
            }
        })

        Temp.TEMP_LAST_FRAGMENT = FRAGMENT_SEARCH

        // If the cover width was already worked out, the layout listener skips its block, so the
        // search has to start here, unless the view is made again over results already kept.
        if (optimalMangaCoverWidth > 0f && listData.isEmpty()) {
            callSearch()
        }
    }

    override fun addPage() {
        page++
    }

    override fun returnPage() {
        TODO("Not yet implemented")
    }

    fun callSearch() {
        // This blocks scroll-triggered requests until loadSearchResult clears it, which happens
        // only when the response carries a data list.
        loading = true
        val conf = loadConfig()
        val session = SessionLoader.getSession(requireActivity().getSharedPreferences(PREF_SESSION, PREF_MODE))
        // The endpoint format takes the page, the page size, and 1 or 0 for the adult filter, in
        // that order.
        var url = String.format(ENDPOINT_API_SEARCH_MANGA, page, size, if (conf.adultFilter) 1 else 0)
        if (keyword != null) {
            // Keyword and genre are URL-encoded as UTF-8, while completion is appended as given.
            url += "&" + PARAM_KEYWORD + "=" + URLEncoder.encode(keyword, CHARSET_UTF_8)
        }
        if (completion != null) {
            url += "&" + PARAM_COMPLETION + "=" + completion
        }
        if (genre != null) {
            url += "&" + PARAM_GENRE + "=" + URLEncoder.encode(genre, CHARSET_UTF_8)
        }
        // The reply arrives in apiHandler, tagged with REQUEST_STAGE_SEARCH_MANGA.
        callApi(url, METHOD_GET, REQUEST_STAGE_SEARCH_MANGA, session, null, null)
    }

    /**
     * Appends one page as a single row. For example, with two pages already shown, the third is
     * added at position 2 and announced as a one-item insert.
     */
    fun loadSearchResult(resp: ResponseTopManga) {
        resp.data?.let {
            // An empty page ends paging and adds no row.
            if (it.size < 1) {
                hasMoreData = false
            } else {
            val pos = listData.size
            listData.add(it)
            (recyclerView.adapter as LatteRecyclerListMangaAdapter<List<Manga>>).notifyItemRangeInserted(pos, 1)
            }
            loading = false
        }
    }

    override fun apiHandler(requestStage: String, response: String?, apiStorage: ApiStorage?) {
        try {
            if (equalsIgnoreCase(requestStage, REQUEST_STAGE_SEARCH_MANGA)) {
                // A parse failure or a null response throws, and the catch below absorbs it, so
                // nothing is shown.
                val resp = Gson().fromJson(response, ResponseTopManga::class.java)
                if (resp.success) {
                    loadSearchResult(resp)
                } else {
                    // "Not found" is passed as the fallback message when the server reports
                    // failure.
                    showError(resp, "Not found")
                }
            }
        } catch (e: Exception) {
            /* ignored */
        }
    }

    override fun loadMoreData() {
        // The page number has already been advanced by addPage, so this fetches the next page
        // rather than repeating the last one.
        callSearch()
    }

    override fun apiHandler(requestStage: String, response: InputStream?, apiStorage: ApiStorage?) {
        TODO("Not yet implemented")
    }

    override fun databaseHandler(roomResult: RoomResult) {
        TODO("Not yet implemented")
    }

    override fun dialogHandler(option: String) {
        TODO("Not yet implemented")
    }

    override fun runnableHandler(requestStage: String, data: DataRunnable) {
        // Dispatches on the request stage: banner ads load only when both the ad view and the
        // request are present.
        if (equalsIgnoreCase(requestStage, RUNNABLE_LOAD_BANNER_ADS)) {
            data.adsView?.let {
                data.adRequest?.let { req ->
                    it.loadAd(req)
                }
            }
        } else if (equalsIgnoreCase(requestStage, RUNNABLE_LOAD_IMAGE_WITH_CONTENT)) {
            data.imageView?.let {
                data.drawable?.let { image ->
                    val optimalSize = calculateOptimalSize(scrollView.width, image)
                    it.layoutParams.width = optimalSize.optimalWidth.toInt()
                    it.layoutParams.height = optimalSize.optimalHeight.toInt()
                    val imageView = it as ImageView
                    imageView.setImageDrawable(image)
                    imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                }
            }
        }
    }

    override fun refreshDownloadStatus() {
        TODO("Not yet implemented")
    }

    override fun toFirstPage() {
        // unused
    }

    override fun toNextPage() {
        // unused
    }

    override fun toPrevPage() {
        // unused
    }

    override fun toLastPage() {
        // unused
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProvider(this).get(SearchResultViewModel::class.java)
    }
}
