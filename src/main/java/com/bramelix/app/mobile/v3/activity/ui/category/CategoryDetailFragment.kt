/*
 * Shows the manga of one category as a list that keeps loading as the user scrolls. Once the
 * scroll view is laid out, the fragment works out the cover width and the page size, then asks for
 * the category detail. The detail response sets the activity title and starts a by-genre search,
 * and each search response appends one page to listData for the recycler adapter. Scrolling to the
 * bottom while the list is idle advances page and searches again. The inherited fields loading,
 * hasMoreData, page, size and the cover sizes are shared between the listeners, apiHandler and the
 * paging overrides, and a failed search takes its page back.
 */
package com.bramelix.app.mobile.v3.activity.ui.category

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TableLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.gson.Gson
import com.bramelix.app.mobile.v3.R
import com.bramelix.app.mobile.v3.activity.BaseActivity
import com.bramelix.app.mobile.v3.activity.ui.BaseFragment
import com.bramelix.app.mobile.v3.bean.ApiStorage
import com.bramelix.app.mobile.v3.bean.Config
import com.bramelix.app.mobile.v3.bean.DataRunnable
import com.bramelix.app.mobile.v3.bean.Manga
import com.bramelix.app.mobile.v3.bean.RoomResult
import com.bramelix.app.mobile.v3.bean.response.BaseResponse
import com.bramelix.app.mobile.v3.bean.response.ResponseDetailCategory
import com.bramelix.app.mobile.v3.bean.response.ResponseTopManga
import com.bramelix.app.mobile.v3.util.Constant
import com.bramelix.app.mobile.v3.util.SessionLoader
import com.bramelix.app.mobile.v3.util.Temp
import com.bramelix.app.mobile.v3.view.LatteRecyclerListMangaAdapter
import java.io.InputStream
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.apache.commons.lang3.StringUtils

class CategoryDetailFragment : BaseFragment() {
    private lateinit var viewModel: CategoryDetailViewModel
    private var categoryId: Int? = null
    private lateinit var layoutMangaList: LinearLayout
    private lateinit var layoutLoading: LinearLayout
    private lateinit var tableManga: TableLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var scrollView: ScrollView
    private lateinit var executor: ExecutorService
    private lateinit var pagingView: View

    /**
     * Holds one element per loaded page, because each search response adds its whole list as a
     * single entry. It is passed to the adapter, so changes to it must be paired with an adapter
     * notify.
     */
    private val listData: MutableList<Any> = ArrayList()

    companion object {
        fun newInstance() = CategoryDetailFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // If arguments exist but carry no id key, Bundle.getInt gives 0; with no arguments at all,
        // categoryId stays null.
        arguments?.let {
            categoryId = it.getInt(Constant.PARAM_GENRE_ID)
        }
        val root = inflater.inflate(R.layout.fragment_category_detail_recycler, container, false)
        // Any exception thrown while wiring the list and loader is dropped, and the inflated root
        // is still returned.
        try {
            initComponentRecycler(root)
        } catch (e: Exception) {
        }
        return root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProvider(this).get(CategoryDetailViewModel::class.java)
    }

    /**
     * Builds the table-and-paging layout instead of the recycler. It adds the paging view to
     * layoutMangaList and asks for the category detail at once, without waiting for layout.
     */
    fun initComponent(view: View) {
        executor = Executors.newSingleThreadExecutor()
        layoutMangaList = view.findViewById(R.id.layoutMangaList)
        tableManga = view.findViewById(R.id.tableManga)
        recyclerView = view.findViewById(R.id.recyclerView)
        pagingView = initPagingComponent()
        layoutMangaList.addView(pagingView)
        Temp.TEMP_LAST_FRAGMENT = Constant.FRAGMENT_CATEGORY_DETAIL
        callApiManga()
    }

    fun initComponentRecycler(root: View) {
        executor = Executors.newSingleThreadExecutor()
        scrollView = root.findViewById(R.id.scrollView)
        recyclerView = root.findViewById(R.id.recyclerView)
        val llm = LinearLayoutManager(requireContext())
        llm.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = llm
        val recyclerViewAdapter: LatteRecyclerListMangaAdapter<MutableList<Any>> =
            LatteRecyclerListMangaAdapter(listData, this, null)
        recyclerViewAdapter.navigationAction = R.id.action_nav_category_detail_to_nav_manga
        recyclerView.adapter = recyclerViewAdapter
        Temp.TEMP_LAST_FRAGMENT = Constant.FRAGMENT_CATEGORY_DETAIL
        layoutLoading = root.findViewById(R.id.layoutLoading)
        // layoutLoading is cleared before the loader is added, so making the view again still
        // leaves a single loader.
        val loadingView = layoutInflater.inflate(R.layout.layout_loading, null)
        layoutLoading.removeAllViews()
        layoutLoading.addView(loadingView)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // This fires only when the list can't scroll further down, has come to rest, has
                // no request in flight and has not yet had an empty page. addPage must run before
                // loadMoreData so that the request carries the new page number.
                if (!recyclerView.canScrollVertically(1) &&
                        newState == RecyclerView.SCROLL_STATE_IDLE &&
                        !loading &&
                        hasMoreData) {
                    addPage()
                    loadMoreData()
                }
            }
        })
        // Once the layout has a width, size the covers and start loading
        scrollView.viewTreeObserver
            .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (optimalMangaCoverWidth < 1) {
                        countEntryPerRow(scrollView.width)
                        if (entryPerRow < 1)
                            entryPerRow = Constant.DEFAULT_MANGA_PER_LINE
                        // For example, a 1080-pixel-wide scroll view with entryPerRow 3 gives
                        // covers of 360 pixels less four paddings, and a page size of 3 times
                        // DEFAULT_NUM_OF_LINE_RECYCLER_ADAPTER.
                        size = entryPerRow * Constant.DEFAULT_NUM_OF_LINE_RECYCLER_ADAPTER
                        optimalMangaCoverWidth = (scrollView.width / entryPerRow).toFloat()
                        optimalMangaCoverWidth -=
                            4 * resources.getDimension(R.dimen.padding_catalog_entry)
                        // The listener is removed before the call, so later layout passes don't
                        // send another detail request.
                        scrollView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        callApiMangaRecycler()
                    }
                }
            })
        // When the cover width is already known, the listener's guard never calls the API, so the
        // first request is sent here. The view is then made again over the kept list, which starts
        // again from the first page rather than taking the same page twice.
        if (optimalMangaCoverWidth > 0) {
            listData.clear()
            page = 0
            hasMoreData = true
            callApiMangaRecycler()
        }
    }

    fun callApiManga() {
        val config: Config = loadConfig()
        val session: String? = SessionLoader.getSession(
            requireActivity().getSharedPreferences(
                Constant.PREF_SESSION,
                Constant.PREF_MODE
            )
        )
        // The adult filter setting is sent as 1 or 0 after the category id.
        val endpoint = String.format(
            Constant.ENDPOINT_API_GET_GENRE_DETAIL,
            categoryId,
            if (config.adultFilter) 1 else 0
        )
        callApi(
            endpoint,
            Constant.METHOD_GET,
            Constant.REQUEST_STAGE_GET_DETAIL_GENRE,
            session,
            null,
            null
        )
    }

    /**
     * Sends the same detail request as callApiManga and is used by the recycler path. Its response
     * leads to the search for the current page.
     */
    fun callApiMangaRecycler() {
        val config: Config = loadConfig()
        val session: String? = SessionLoader.getSession(
            requireActivity().getSharedPreferences(
                Constant.PREF_SESSION,
                Constant.PREF_MODE
            )
        )
        val endpoint =
            String.format(
                Constant.ENDPOINT_API_GET_GENRE_DETAIL,
                categoryId,
                if (config.adultFilter) 1 else 0
            )
        callApi(
            endpoint,
            Constant.METHOD_GET,
            Constant.REQUEST_STAGE_GET_DETAIL_GENRE,
            session,
            null,
            null
        )
    }

    /**
     * Stages are matched case-insensitively. A parse or view exception is told to the user, the
     * loader is hidden, and loading is cleared and a failed page taken back so that scrolling asks
     * for it again.
     */
    override fun apiHandler(requestStage: String, response: String?, apiStorage: ApiStorage?) {
        try {
            // A search response either appends a page or, on failure, undoes the page step taken
            // by addPage.
            if (StringUtils.equalsIgnoreCase(requestStage, Constant.REQUEST_STAGE_SEARCH_MANGA_BY_GENRE)) {
                val resp: ResponseTopManga =
                    Gson().fromJson(response, ResponseTopManga::class.java)
                if (resp.success) {
                    loadMangaList(resp)
                    // The list is shown only after a successful page arrives.
                    if (layoutLoading.visibility == View.VISIBLE)
                        layoutLoading.visibility = View.GONE

                    if (recyclerView.visibility == View.GONE)
                        recyclerView.visibility = View.VISIBLE
                } else {
                    showError(resp, "Failed to load manga by genre")
                    // loading has to be cleared here because loadMangaList is not reached;
                    // otherwise the scroll listener would never ask again.
                    loading = false
                    returnPage()
                }
            } else if (StringUtils.equalsIgnoreCase(
                    requestStage,
                    Constant.REQUEST_STAGE_GET_DETAIL_GENRE
                )
            ) {
                // A detail response leaves page unchanged, and on success it goes on to the search
                // for the current page.
                val resp: ResponseDetailCategory =
                    Gson().fromJson(
                        response,
                        ResponseDetailCategory::class.java
                    )
                if (resp.success) {
                    loadCategoryDetail(resp)
                } else {
                    showError(resp, "Failed to load category detail")
                }
            }
        } catch (e: Exception) {
            loading = false
            // Only a search request advanced page, so only a search takes it back.
            if (StringUtils.equalsIgnoreCase(requestStage, Constant.REQUEST_STAGE_SEARCH_MANGA_BY_GENRE)) returnPage()
            layoutLoading.visibility = View.GONE
            // The error is shown only while the fragment is still attached.
            if (isAdded) showError(BaseResponse(false, null), null)
        }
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

    /**
     * Handles work passed back by runnables. It loads a banner ad when both the view and the
     * request are present, or fits a loaded cover into its container.
     */
    override fun runnableHandler(requestStage: String, data: DataRunnable) {
        if (StringUtils.equalsIgnoreCase(requestStage, Constant.RUNNABLE_LOAD_BANNER_ADS)) {
            val adsView: AdView? = data.adsView
            if (adsView != null) {
                val adRequest: AdRequest? = data.adRequest
                if (adRequest != null) {
                    adsView.loadAd(adRequest)
                }
            }
        } else if (StringUtils.equalsIgnoreCase(requestStage, Constant.RUNNABLE_LOAD_IMAGE_WITH_CONTENT)) {
            val imageContainer: View? = data.imageView
            if (imageContainer != null) {
                val thumbnailImage: Drawable? = data.drawable
                if (thumbnailImage != null) {
                    // The size comes from the scroll view's width, so scrollView must already be
                    // set by initComponentRecycler, and the cast below needs the container to be
                    // an ImageView.
                    val optimalSize = calculateOptimalSize(
                        scrollView.width,
                        thumbnailImage
                    )
                    imageContainer.layoutParams.width = optimalSize.optimalWidth.toInt()
                    imageContainer.layoutParams.height = optimalSize.optimalHeight.toInt()
                    (imageContainer as ImageView).setImageDrawable(thumbnailImage)
                    imageContainer.scaleType = ImageView.ScaleType.CENTER_CROP
                }
            }
        }
    }

    /**
     * All four paging moves just repeat the detail request, which then searches with the current
     * page; none of them changes page.
     */
    override fun toFirstPage() {
        callApiManga()
    }

    override fun toPrevPage() {
        callApiManga()
    }

    override fun toNextPage() {
        callApiManga()
    }

    override fun toLastPage() {
        callApiManga()
    }

    /**
     * isNextPage records which way the page moved, and returnPage resets it.
     */
    override fun addPage() {
        this.page += 1
        isNextPage = true
    }

    /**
     * page is clamped at zero: from page 0, a failed request gives -1, which is reset to 0.
     */
    override fun returnPage() {
        this.page -= 1
        isNextPage = false
        if (this.page < 0)
            this.page = 0
    }

    override fun loadMoreData() {
        searchMangaByGenre()
    }

    override fun refreshDownloadStatus() {
        TODO("Not yet implemented")
    }

    /**
     * An empty page sets hasMoreData to false, so the scroll listener stops asking. Otherwise the
     * page is appended; for example, with two pages held, originSize is 2 and one item is inserted
     * at position 2.
     */
    fun loadMangaList(resp: ResponseTopManga) {
        if (resp.data != null) {
            if (resp.data.size < 1) {
                hasMoreData = false
            } else {
                val originSize = listData.size
                listData.add(resp.data)
                (recyclerView.adapter as LatteRecyclerListMangaAdapter<List<Manga>>)
                    .notifyItemRangeInserted(originSize, 1)
            }
            loading = false
        }
    }

    /**
     * Sets the title from the category when one is present, then starts the search even when the
     * response has no data.
     */
    fun loadCategoryDetail(resp: ResponseDetailCategory) {
        if (resp.data != null) {
            if (resp.data?.category != null) {
                (requireActivity() as BaseActivity).setActivityTitle(resp.data?.category!!.title)
            }
        }
        searchMangaByGenre()
    }

    /**
     * loading is set first so the scroll listener can't start a second search while this one is
     * out. The endpoint takes the adult flag, category id, page and size in that order, whereas
     * the detail endpoint puts the category id first.
     */
    fun searchMangaByGenre() {
        loading = true
        val session: String? = SessionLoader.getSession(
            requireActivity().getSharedPreferences(
                Constant.PREF_SESSION,
                Constant.PREF_MODE
            )
        )
        val config = loadConfig()
        val endpoint = String.format(
            Constant.ENDPOINT_API_SEARCH_MANGA_BY_GENRE,
            if (config.adultFilter) 1 else 0,
            categoryId,
            page,
            size
        )
        callApi(
            endpoint,
            Constant.METHOD_GET,
            Constant.REQUEST_STAGE_SEARCH_MANGA_BY_GENRE,
            session,
            null,
            null
        )
    }
}
