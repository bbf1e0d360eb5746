/*
 * Shows the user's favourite manga as a vertical list that is fetched from an API one page at a
 * time. initComponent wires the views, an adapter over listData and a scroll listener, then asks
 * for the first page. loadMoreData builds the request URL from the adult-filter setting, page and
 * size. The reply comes back through apiHandler, which parses the JSON and passes it to
 * loadFavourites to append rows. The loading and hasMoreData flags are shared with the scroll
 * listener: they stop it from starting a second request while one is pending, and stop paging once
 * an empty or missing page arrives.
 */
package com.bramelix.app.mobile.v3.activity.ui.favourite

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.gson.Gson
import com.bramelix.app.mobile.v3.R
import com.bramelix.app.mobile.v3.activity.ui.BaseFragment
import com.bramelix.app.mobile.v3.bean.ApiStorage
import com.bramelix.app.mobile.v3.bean.DataRunnable
import com.bramelix.app.mobile.v3.bean.Manga
import com.bramelix.app.mobile.v3.bean.RoomResult
import com.bramelix.app.mobile.v3.bean.response.BaseResponse
import com.bramelix.app.mobile.v3.bean.response.ResponseTopManga
import com.bramelix.app.mobile.v3.util.Constant
import com.bramelix.app.mobile.v3.util.SessionLoader
import com.bramelix.app.mobile.v3.util.Temp
import com.bramelix.app.mobile.v3.view.LatteRecyclerFavouriteAdapter
import com.bramelix.app.mobile.v3.view.LatteRecyclerViewAdapter

import java.io.InputStream
import java.util.concurrent.ExecutorService

import org.apache.commons.lang3.StringUtils

class FavouriteFragment : BaseFragment() {

    private lateinit var viewModel: FavouriteViewModel
    private var pagingView: View? = null
    private lateinit var layoutLoading: LinearLayout
    private var layoutGenre: LinearLayout? = null
    private var executor: ExecutorService? = null
    private lateinit var recyclerView: RecyclerView
    private lateinit var scrollView: ScrollView

    /**
     * Backing list shared with the adapter. It only grows, and each new page is appended at its
     * end.
     */
    private val listData: MutableList<Any> = ArrayList()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_favourite, container, false)

        // Any exception thrown while wiring the views is caught here, so onCreateView still
        // returns the inflated layout.
        try {
            initComponent(v)
        } catch (e: Exception) {
        }

        return v
    }

    fun initComponent(v: View) {
        recyclerView = v.findViewById(R.id.recyclerView)
        layoutLoading = v.findViewById(R.id.layoutLoading)
        scrollView = v.findViewById(R.id.scrollView)

        // Inflated without a parent and then placed inside layoutLoading, replacing whatever
        // layoutLoading held before.
        val loadingView = layoutInflater.inflate(R.layout.layout_loading, null)

        layoutLoading.removeAllViews()
        layoutLoading.addView(loadingView)

        // Page size; loadMoreData puts it into the request URL.
        size = Constant.RECYCLER_LOAD_DATA

        val manager = LinearLayoutManager(requireContext())
        manager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = manager
        // The adapter gets this same listData instance, so rows appended in loadFavourites appear
        // once the inserted range is notified.
        val adapter = LatteRecyclerFavouriteAdapter<Manga>(listData, this, null)
        recyclerView.adapter = adapter

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Load the next page once the list is scrolled to the bottom and idle
                if (!recyclerView.canScrollVertically(1) &&
                    newState == RecyclerView.SCROLL_STATE_IDLE &&
                    !loading &&
                    hasMoreData
                ) {
                    // The page is advanced before the request, so the URL asks for the next page
                    // (for example, page 0 becomes 1). If the request fails, returnPage steps
                    // back.
                    addPage()
                    loadMoreData()
                }
            }
        })

        Temp.TEMP_LAST_FRAGMENT = Constant.FRAGMENT_FAVOURITE
        // The first request uses the current page value without calling addPage first.
        callApiLoadFavourites()
    }

    fun callApiLoadFavourites() {
        loadMoreData()
    }

    fun loadFavourites(resp: ResponseTopManga) {
        val favourites: List<Manga>? = resp.data

        if (favourites != null) {
            // Only an empty page ends paging. A page that is shorter than size but not empty still
            // lets the scroll listener ask for more.
            if (favourites.size < 1) {
                hasMoreData = false
            }

            // The old size is taken before addAll so that the inserted range starts at the old
            // end. For example, 20 rows plus 10 new ones notifies a range starting at 20 with a
            // count of 10.
            val totalData = listData.size
            listData.addAll(favourites)
            (recyclerView.adapter as LatteRecyclerViewAdapter<Any?>).notifyItemRangeInserted(
                totalData,
                favourites.size
            )

            // Cleared so that the next scroll to the bottom can start another request.
            loading = false
        } else {
            hasMoreData = false
            loading = false
        }
    }

    /**
     * Only favourites responses are handled; the list is shown only after a successful one, and the
     * spinner is hidden after it or after an unreadable one.
     */
    override fun apiHandler(requestStage: String, response: String?, apiStorage: ApiStorage?) {
        try {
            if (StringUtils.equalsIgnoreCase(requestStage, Constant.REQUEST_STAGE_GET_FAVOURITES)) {
                // A null or unparseable body throws here, and control goes to the catch block
                // below.
                val resp: ResponseTopManga = Gson().fromJson(response, ResponseTopManga::class.java)

                if (resp.success) {
                    loadFavourites(resp)

                    if (layoutLoading.visibility == View.VISIBLE) {
                        layoutLoading.visibility = View.GONE
                    }

                    if (recyclerView.visibility == View.GONE) {
                        recyclerView.visibility = View.VISIBLE
                    }
                } else {
                    showError(resp, "Failed to get favourites")
                    // On an unsuccessful reply the page is stepped back and loading is cleared, so
                    // the same page is asked for on the next scroll.
                    returnPage()
                }
            }
        } catch (e: Exception) {
            // returnPage also clears loading. Without that, the scroll listener would never
            // request again.
            returnPage()
            layoutLoading.visibility = View.GONE
            if (isAdded) showError(BaseResponse(false, null), null)
        }
    }

    override fun apiHandler(requestStage: String, response: InputStream?, apiStorage: ApiStorage?) {
        TODO("Not yet implemented")
    }

    override fun databaseHandler(roomResult: RoomResult) {
        TODO("Not yet implemented")
    }

    override fun refreshDownloadStatus() {
        TODO("Not yet implemented")
    }

    override fun dialogHandler(option: String) {
        TODO("Not yet implemented")
    }

    override fun runnableHandler(requestStage: String, data: DataRunnable) {
        // Only the banner-ad stage is handled, and the ad loads only when both the view and the
        // request are present. Other stages are ignored.
        if (StringUtils.equalsIgnoreCase(requestStage, Constant.RUNNABLE_LOAD_BANNER_ADS)) {
            val adsView: AdView? = data.adsView
            if (adsView != null) {
                val adRequest: AdRequest? = data.adRequest
                if (adRequest != null) {
                    adsView.loadAd(adRequest)
                }
            }
        }
    }


    override fun loadMoreData() {
        // Set before the request is made. It stays true until loadFavourites or returnPage clears
        // it, which blocks further scroll-triggered loads.
        loading = true
        val config = loadConfig()
        val session = SessionLoader.getSession(
            requireActivity().getSharedPreferences(
                Constant.PREF_SESSION,
                Constant.PREF_MODE
            )
        )

        // The three placeholders are filled in order: adult filter as 1 or 0, then page, then
        // size. For example, with the filter on and page 2, the values are 1, 2 and size.
        val url = String.format(
            Constant.ENDPOINT_API_GET_FAVOURITES,
            if (config.adultFilter) 1 else 0,
            page,
            size
        )

        // The stage string passed here is the one apiHandler checks for, which routes the reply to
        // loadFavourites.
        callApi(
            url,
            Constant.METHOD_GET,
            Constant.REQUEST_STAGE_GET_FAVOURITES,
            session,
            null,
            null
        )
    }

    override fun addPage() {
        page = page + 1
    }

    /**
     * Takes back the page a failed request advanced to, so that the next scroll asks for it again.
     */
    override fun returnPage() {
        loading = false
        // The page never goes below 0; a failure at page 0 leaves it at 0.
        if (page > 0) page--
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProvider(this).get(FavouriteViewModel::class.java)
    }

    override fun toFirstPage() {
    }

    override fun toLastPage() {
    }

    override fun toNextPage() {
    }

    override fun toPrevPage() {
    }

    companion object {
        /**
         * Creates the fragment with no arguments.
         */
        fun newInstance() = FavouriteFragment()
    }
}
