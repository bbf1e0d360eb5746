/*
 * Shows a paged list of manga history in a RecyclerView, fetching one page per request and
 * appending it as the user scrolls. initComponent sets up the views, shows a loading placeholder
 * and starts the first fetch through loadMoreData. Later fetches come from the scroll listener,
 * which moves to the next page before asking for it. apiHandler receives each response: it appends
 * the rows through loadHistories and swaps the placeholder for the list, or rolls the page back
 * with returnPage on failure. The inherited loading flag stops a second request while one is in
 * flight, and hasMoreData stops paging after an empty page.
 */
package com.bramelix.app.mobile.v3.activity.ui.history

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.bramelix.app.mobile.v3.R
import com.bramelix.app.mobile.v3.activity.ui.BaseFragment
import com.bramelix.app.mobile.v3.bean.ApiStorage
import com.bramelix.app.mobile.v3.bean.DataRunnable
import com.bramelix.app.mobile.v3.bean.RoomResult
import com.bramelix.app.mobile.v3.bean.response.BaseResponse
import com.bramelix.app.mobile.v3.bean.response.ResponseTopManga
import com.bramelix.app.mobile.v3.util.Constant
import com.bramelix.app.mobile.v3.util.SessionLoader
import com.bramelix.app.mobile.v3.util.Temp
import com.bramelix.app.mobile.v3.view.LatteRecyclerHistoryAdapter
import com.bramelix.app.mobile.v3.view.LatteRecyclerViewAdapter
import java.io.InputStream
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.apache.commons.lang3.StringUtils

class HistoryFragment : BaseFragment() {
    private lateinit var viewModel: HistoryViewModel
    /**
     * Backing list handed to the adapter; loadHistories only appends to it and reports each page
     * as a range inserted at its end.
     */
    private val listData = mutableListOf<Any>()
    private lateinit var executor: ExecutorService
    private lateinit var recyclerView: RecyclerView
    private lateinit var layoutLoading: LinearLayout
    private lateinit var scrollView: ScrollView

    companion object {
        fun newInstance() = HistoryFragment()
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_history, container, false).also {view ->
            try {
                initComponent(view)
            } catch (e: Exception) { }
        }
    }
    fun initComponent(view: View) {
        executor = Executors.newSingleThreadExecutor()
        recyclerView = view.findViewById(R.id.recyclerView)
        layoutLoading = view.findViewById(R.id.layoutLoading)
        scrollView = view.findViewById(R.id.scrollView)
        // The placeholder is inflated without a parent and replaces whatever layoutLoading held,
        // so it stays up until a successful response hides it.
        val viewLoading = layoutInflater.inflate(R.layout.layout_loading, null)
        layoutLoading.removeAllViews()
        layoutLoading.addView(viewLoading)
        // Page size sent with every request; loadMoreData writes it into the endpoint next to
        // page.
        size = Constant.RECYCLER_LOAD_DATA
        recyclerView.layoutManager = LinearLayoutManager(requireContext()).also { it.orientation = RecyclerView.VERTICAL }
        recyclerView.adapter = LatteRecyclerHistoryAdapter<Any>(listData, this, null)
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // Load the next page once the list is scrolled to the bottom and idle
                val notScrollable = !recyclerView.canScrollVertically(1)
                // Besides bottom and idle, !loading blocks a second request while one is pending,
                // and hasMoreData ends paging once an empty page has come back.
                if (notScrollable && newState == RecyclerView.SCROLL_STATE_IDLE && !loading && hasMoreData) {
                    // The page moves forward before the request, so a failed request must undo it
                    // with returnPage.
                    addPage()
                    loadMoreData()
                }
            }
        })


        Temp.TEMP_LAST_FRAGMENT = Constant.FRAGMENT_HISTORY
        // The first fetch uses the current page as it is, without calling addPage.
        callApiLoadHistories()
    }
    fun callApiLoadHistories() {
        loadMoreData()
    }
    fun loadHistories(resp: ResponseTopManga) {
        resp.data?.also {
            // An empty page ends paging but still goes through the insert below, with a count of
            // zero.
            if (it.size < 1) {
                hasMoreData = false
            }

            // Example: with 20 rows present and 20 received, rows 20 to 39 are reported as
            // inserted.
            val startIndex = listData.size
            listData.addAll(it)
            (recyclerView.adapter as LatteRecyclerViewAdapter<Any?>).notifyItemRangeInserted(startIndex, it.size)
            // Clearing loading here lets the scroll listener trigger again.
            loading = false
        }
    }
    override fun apiHandler(requestStage: String, response: String?, apiStorage: ApiStorage?) {
        try {
            if (StringUtils.equalsIgnoreCase(requestStage, Constant.REQUEST_STAGE_MANGA_HISTORY)) {
                val resp = Gson().fromJson(response, ResponseTopManga::class.java)
                if (resp.success) {
                    loadHistories(resp)
                    if (layoutLoading.visibility == View.VISIBLE) {
                        layoutLoading.visibility = View.GONE
                    }
                    if (recyclerView.visibility == View.GONE) {
                        recyclerView.visibility = View.VISIBLE
                    }
                } else {
                    showError(resp, "Failed to load history")
                    // Rolling back lets the next scroll to the bottom request the same page again;
                    // returnPage also clears loading.
                    returnPage()
                }
            }
        } catch (ex: Exception) {
            // Any exception while parsing or applying the response rolls the page back and hides
            // the placeholder; the error shows only while the fragment is still attached.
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

    override fun toFirstPage() { }
    override fun toLastPage() { }
    override fun toNextPage() { }
    override fun toPrevPage() { }
    override fun loadMoreData() {
        loading = true
        val config = loadConfig()
        val session = SessionLoader.getSession(requireActivity().getSharedPreferences(Constant.PREF_SESSION, Constant.PREF_MODE))
        // Example: with the adult filter on, size 20 and page 3, the template is filled with 1, 20
        // and 3, in that order.
        callApi(String.format(Constant.ENDPOINT_API_GET_MANGA_HISTORIES, if (config.adultFilter) 1 else 0, size, page), Constant.METHOD_GET, Constant.REQUEST_STAGE_MANGA_HISTORY, session, null, null)
    }

    override fun addPage() {
        page++
    }

    override fun dialogHandler(option: String) {
        TODO("Not yet implemented")
    }

    override fun runnableHandler(requestStage: String, data: DataRunnable) {
        // Loads a banner ad only when the runnable carries both an ad view and an ad request.
        if (StringUtils.equalsIgnoreCase(requestStage, Constant.RUNNABLE_LOAD_BANNER_ADS)) {
            val adView = data.adsView
            if (adView != null) {
                val adRequest = data.adRequest
                if (adRequest != null) {
                    adView.loadAd(adRequest)
                }
            }
        }
    }

    /**
     * Takes back the page a failed request advanced to, so that the next scroll asks for it again.
     */
    override fun returnPage() {
        loading = false
        // Example: page 3 after a failed request becomes 2, so the next addPage asks for 3 again;
        // page never drops below zero.
        if (page > 0) page--
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProvider(this).get(HistoryViewModel::class.java)
    }
}
