/*
 * Shows genres as a grid of cover cards inside a table, loaded one page at a time from the genre
 * API. initComponent shows a loading placeholder and waits for the first layout pass to work out
 * the cover width. It then calls callApiLoadGenre, whose reply comes back in the String
 * apiHandler. There Gson parses it, and showGenres builds the table rows. Each card's image is
 * handed to a LatteImageLoader created with the RUNNABLE_LOAD_IMAGE_WITH_CONTENT stage, which the
 * first branch of runnableHandler handles by sizing and setting the picture. The inherited fields
 * optimalMangaCoverWidth and entryPerRow must be set before any card is built.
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
import android.widget.TableRow
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import com.google.android.gms.ads.AdView
import com.google.gson.Gson
import com.bramelix.app.mobile.v3.R
import com.bramelix.app.mobile.v3.activity.ui.BaseFragment
import com.bramelix.app.mobile.v3.bean.ApiStorage
import com.bramelix.app.mobile.v3.bean.Category
import com.bramelix.app.mobile.v3.bean.Config
import com.bramelix.app.mobile.v3.bean.DataRunnable
import com.bramelix.app.mobile.v3.bean.OptimalSize
import com.bramelix.app.mobile.v3.bean.RoomResult
import com.bramelix.app.mobile.v3.bean.response.BaseResponse
import com.bramelix.app.mobile.v3.bean.response.ResponseGenre
import com.bramelix.app.mobile.v3.bean.response.ResponseGenreCover
import com.bramelix.app.mobile.v3.runnable.LatteImageLoader
import com.bramelix.app.mobile.v3.util.Constant
import com.bramelix.app.mobile.v3.util.SessionLoader
import java.io.InputStream
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.apache.commons.lang3.StringUtils

/**
 * The paging callbacks all reissue the same genre request, so they differ only in the page value
 * current when callApiLoadGenre reads it.
 */
class CategoryFragment : BaseFragment() {

    companion object {
        fun newInstance() = CategoryFragment()
    }

    /**
     * These lateinit views are all assigned in initComponent, and reading one that was not reached
     * there throws.
     */
    private lateinit var adSticker: AdView
    private lateinit var viewModel: CategoryViewModel
    private lateinit var executor: ExecutorService
    private lateinit var tableCategory: TableLayout
    private lateinit var layoutLoading: LinearLayout
    private lateinit var layoutCategory: LinearLayout
    private lateinit var scrollView: ScrollView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_category, container, false)
        // Any exception from setup is caught here and the inflated view is still returned, so
        // fields after the failing step stay unassigned.
        try {

            initComponent(view)

        } catch (e: Exception) {
        }
        return view
    }

    fun initComponent(view: View) {
        executor = Executors.newSingleThreadExecutor()
        tableCategory = view.findViewById(R.id.tableCategory)
        layoutLoading = view.findViewById(R.id.layoutLoading)
        layoutCategory = view.findViewById(R.id.layoutCategory)
        database = createDatabase()
        scrollView = view.findViewById(R.id.scrollView)
        adSticker = view.findViewById(R.id.adSticker)

        // size is the page size sent as the second argument of the genre URL.
        size = Constant.MAX_SIZE

        // The placeholder replaces whatever layoutLoading held, and stays visible until a
        // successful genre response hides it.
        val loadingView = layoutInflater.inflate(R.layout.layout_loading, null)
        layoutLoading.removeAllViews()
        layoutLoading.addView(loadingView)

        // Cover width is only known once the layout has been measured
        layoutCategory.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The check below 1.0f makes the computation run only while no width is set, and
                // the listener is then removed so later layouts do not repeat it.
                if (optimalMangaCoverWidth < 1.0f) {
                    countEntryPerRow(scrollView.width)
                    if (entryPerRow < 1) {
                        entryPerRow = Constant.DEFAULT_MANGA_PER_LINE
                    }
                    optimalMangaCoverWidth = (scrollView.width / entryPerRow).toFloat()
                    optimalMangaCoverWidth = optimalMangaCoverWidth - (4 * resources.getDimension(R.dimen.padding_catalog_entry))

                    view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    // This is the first genre load when the width was not known yet.
                    callApiLoadGenre()
                }
            }
        })

        // A width already above zero means no wait for layout is needed, so the load starts at
        // once. Ads are set up only on this path.
        if (optimalMangaCoverWidth > 0.0f) {
            callApiLoadGenre()
            initAds(adSticker)
        }

    }

    fun callApiLoadGenre() {
        val config: Config = loadConfig()
        val session =
            SessionLoader.getSession(requireActivity().getSharedPreferences(Constant.PREF_SESSION, Constant.PREF_MODE))
        // The third argument is 1 when the adult filter is on and 0 when it is off, so page 1 with
        // the filter on fills the format with 1, size and 1.
        val requestUrl = String.format(Constant.ENDPOINT_API_GENRES, page, size, if (config.adultFilter) 1 else 0)
        // The reply arrives in the String apiHandler under REQUEST_STAGE_GET_GENRE.
        callApi(requestUrl, Constant.METHOD_GET, Constant.REQUEST_STAGE_GET_GENRE, session, null, null)
    }

    /**
     * Builds one card sized to the precomputed cover width. The picture is requested only when the
     * genre has attachment content, so genres without it keep the layout's own image.
     */
    fun generateCatalogEntry(genre: Category): View {
        val categoryEntry = layoutInflater.inflate(R.layout.category_entry, null)
        val txtTitle: TextView = categoryEntry.findViewById(R.id.txtCategoryTitle)
        val imgCover: ImageView = categoryEntry.findViewById(R.id.imgCover)

        // The float width is truncated, so 301.8 becomes 301.
        imgCover.layoutParams.width = optimalMangaCoverWidth.toInt()
        txtTitle.text = genre.title
        val attachmentPicture = genre.attachment_picture
        if (attachmentPicture != null) {
            val content = attachmentPicture.content
            if (content != null) {
                // The loader gets this fragment and a DataRunnable that holds the target ImageView
                // and the content, which runnableHandler later reads back.
                Constant.runner.execute(
                    LatteImageLoader(
                        Constant.RUNNABLE_LOAD_IMAGE_WITH_CONTENT,
                        null,
                        this, DataRunnable(imgCover, content)
                    )
                )
            }
        }

        return categoryEntry
    }

    override fun apiHandler(requestStage: String, response: String?, apiStorage: ApiStorage?) {
        try {
            if (StringUtils.equalsIgnoreCase(requestStage, Constant.REQUEST_STAGE_GET_GENRE)) {
                // Responses for other stages are ignored, and a parse failure is caught below and
                // told to the user.
                val baseResp: ResponseGenre = Gson().fromJson(response, ResponseGenre::class.java)
                if (baseResp.success) {
                    showGenres(baseResp)

                    // Loader and table are switched only after a successful parse. The visibility
                    // checks make repeated responses leave the state unchanged.
                    if (layoutLoading.visibility == View.VISIBLE) {
                        layoutLoading.visibility = View.GONE
                    }
                    if (tableCategory.visibility == View.GONE) {
                        tableCategory.visibility = View.VISIBLE
                    }
                } else {
                    showError(baseResp, "Failed to load genres")
                }
            }
        } catch (e: Exception) {
            // The isAdded check skips the error when the fragment is no longer attached to its
            // activity.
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

    override fun toFirstPage() {
        callApiLoadGenre()
    }

    override fun toPrevPage() {
        callApiLoadGenre()
    }

    override fun toNextPage() {
        callApiLoadGenre()
    }

    override fun toLastPage() {
        callApiLoadGenre()
    }

    override fun addPage() {
        TODO("Not yet implemented")
    }

    override fun returnPage() {
        TODO("Not yet implemented")
    }

    override fun loadMoreData() {
        TODO("Not yet implemented")
    }

    override fun refreshDownloadStatus() {
        TODO("Not yet implemented")
    }

    /**
     * Rebuilds the whole table into rows of entryPerRow entries. Example: 7 genres at 3 per
     * row give rows of 3, 3 and 1. When data is null, the current table is kept.
     */
    fun showGenres(resp: ResponseGenre) {
        val data = resp.data
        if (data != null) {
            tableCategory.removeAllViews()
            var tableRow = TableRow(requireContext())
            // entryPerRow is recomputed here from layoutCategory's width, while cover widths were
            // sized earlier from scrollView's width.
            countEntryPerRow(layoutCategory.width)
            for (category in data) {
                val view: View = generateCatalogEntry(category)
                // A tap passes the genre id under PARAM_GENRE_ID to the category detail
                // destination.
                view.setOnClickListener(View.OnClickListener {
                    val params = Bundle()
                    params.putInt(Constant.PARAM_GENRE_ID, category.id)
                    requireActivity().findNavController(R.id.nav_host_fragment_content_home).navigate(
                        R.id.action_nav_category_to_nav_category_detail, params
                    )
                })
                tableRow.addView(view)
                // A row is added to the table as soon as it holds entryPerRow cards, and a fresh
                // row starts.
                if (tableRow.childCount >= entryPerRow) {
                    tableCategory.addView(tableRow)
                    tableRow = TableRow(requireContext())
                }
            }
            // This adds the last, partly filled row. An empty list adds nothing, which leaves the
            // table cleared.
            if (tableRow.childCount > 0) {
                tableCategory.addView(tableRow)
            }
        }
    }

    /**
     * Applies a single genre cover to the view carried in apiStorage. apiStorage.categoryId must
     * be non-null, or the !! throws. The view must be an ImageView, or the cast throws.
     */
    fun loadGenreCover(resp: ResponseGenreCover, apiStorage: ApiStorage?) {
        val data = resp.data
        if (data != null) {
            val attachmentPicture = data.attachment_picture
            if (attachmentPicture != null) {
                val content = attachmentPicture.content
                if (content != null) {
                    val drawable: Drawable? = convertContentToDrawable(content)
                    if (drawable != null && apiStorage != null) {
                        // The content is stored before the view check, so it is kept even when
                        // apiStorage has no view.
                        storeGenreIntoStorage(apiStorage.categoryId!!, content)
                        val view: View? = apiStorage.view
                        if (view != null) {
                            // The size from calculateOptimalSize replaces the card's earlier width
                            // and also sets its height.
                            val optimalSize: OptimalSize = calculateOptimalSize(layoutCategory.width, drawable)
                            view.layoutParams.width = optimalSize.optimalWidth.toInt()
                            view.layoutParams.height = optimalSize.optimalHeight.toInt()
                            val imgCover = view as ImageView
                            imgCover.setImageDrawable(drawable)
                            imgCover.scaleType = ImageView.ScaleType.CENTER_CROP
                        }
                    }
                }
            }
        }
    }

    override fun dialogHandler(option: String) {
        TODO("Not yet implemented")
    }

    /**
     * Dispatches finished runnables by stage. Unknown stages and missing views, drawables or
     * requests are ignored.
     */
    override fun runnableHandler(requestStage: String, data: DataRunnable) {
        if (StringUtils.equalsIgnoreCase(requestStage, Constant.RUNNABLE_LOAD_IMAGE_WITH_CONTENT)) {
            val targetView = data.imageView
            if (targetView != null) {
                val drawable = data.drawable
                if (drawable != null) {
                    // This size overrides the width set in generateCatalogEntry and also sets the
                    // height.
                    val calculatedSize: OptimalSize = calculateOptimalSize(layoutCategory.width, drawable)
                    targetView.layoutParams.width = calculatedSize.optimalWidth.toInt()
                    targetView.layoutParams.height = calculatedSize.optimalHeight.toInt()

                    val imageView = targetView as ImageView
                    imageView.setImageDrawable(drawable)
                    imageView.scaleType = ImageView.ScaleType.CENTER_CROP
                }
            }
        } else if (StringUtils.equalsIgnoreCase(requestStage, Constant.RUNNABLE_LOAD_BANNER_ADS)) {
            // A banner ad loads only when both the ad view and the request are present.
            val adsView = data.adsView
            if (adsView != null) {
                val adRequest = data.adRequest
                if (adRequest != null) {
                    adsView.loadAd(adRequest)
                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The ViewModel is scoped to this fragment, so the same instance is returned for the
        // fragment's lifetime.
        viewModel = ViewModelProvider(this).get(CategoryViewModel::class.java)
    }

}
