/*
 * Builds the home screen's two manga grids, "top viewed" and "recent uploads", each filled from
 * its own API request. initComponent binds the views and shows a loading spinner per grid. It then
 * waits for a layout pass that gives layoutHome a width, derives the cover width from it, and only
 * then sends both requests. Replies come back through apiHandler, which tells them apart by
 * request stage and fills the matching table with loadTopMangaView. Cover images arrive later
 * through runnableHandler. Tapping an entry stores the manga in Temp and opens MangaActivity.
 */
package com.bramelix.app.mobile.v3.activity.ui.home

import android.content.Intent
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
import com.google.android.gms.ads.AdView
import com.google.gson.Gson
import com.bramelix.app.mobile.v3.R
import com.bramelix.app.mobile.v3.activity.MangaActivity
import com.bramelix.app.mobile.v3.activity.ui.BaseFragment
import com.bramelix.app.mobile.v3.bean.ApiStorage
import com.bramelix.app.mobile.v3.bean.DataRunnable
import com.bramelix.app.mobile.v3.bean.Manga
import com.bramelix.app.mobile.v3.bean.RoomResult
import com.bramelix.app.mobile.v3.bean.response.BaseResponse
import com.bramelix.app.mobile.v3.bean.response.ResponseMangaCover
import com.bramelix.app.mobile.v3.bean.response.ResponseTopManga
import com.bramelix.app.mobile.v3.databinding.FragmentHomeBinding
import com.bramelix.app.mobile.v3.runnable.LatteImageLoader
import com.bramelix.app.mobile.v3.util.Constant
import com.bramelix.app.mobile.v3.util.SessionLoader
import com.bramelix.app.mobile.v3.util.Temp
import org.apache.commons.lang3.StringUtils
import java.io.InputStream
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class HomeFragment : BaseFragment() {

    private lateinit var executor: ExecutorService

    private lateinit var adSticker : AdView
    private lateinit var scrollViewHome : ScrollView
    private lateinit var viewTopManga : View
    private lateinit var tableTopView: TableLayout
    private lateinit var tableRecentUpload : TableLayout
    private lateinit var layoutHome: LinearLayout

    private lateinit var layoutLoading: LinearLayout
    private lateinit var layoutLoadingRecentUpload: LinearLayout

    private var mangaLayoutWidth = 0

    private var _binding: FragmentHomeBinding? = null

    /**
     * Non-null view of _binding. It throws if read before onCreateView assigns it or after
     * onDestroyView clears it.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val homeViewModel =
            ViewModelProvider(this).get(HomeViewModel::class.java)

        _binding = FragmentHomeBinding.inflate(inflater, container, false)
        val root: View = binding.root
        try {
            initComponent(root)
        } catch (e : Exception) {
        }
        return root
    }

    /**
     * Inflates one catalog cell for a manga and sets the cover's provisional width to
     * optimalMangaCoverWidth. The cover picture is loaded in the background only when the
     * attachment has non-blank content; otherwise the cell keeps its layout's default image.
     */
    fun generateMangaEntry(manga: Manga) : View {
        val entry = layoutInflater.inflate(R.layout.catalog_entry_manga, null)

        val textEntryManga = entry.findViewById<TextView>(R.id.txtCategoryTitle)
        val imageEntryManga = entry.findViewById<ImageView>(R.id.imgCover)
        imageEntryManga.layoutParams.width = optimalMangaCoverWidth.toInt()

        textEntryManga.text = manga.title
        if (manga.attachment_picture != null && !StringUtils.isBlank(manga.attachment_picture?.content)) {
            // The loader is tagged with RUNNABLE_LOAD_IMAGE_WITH_CONTENT, which is the stage
            // runnableHandler uses to size this imageView and set its drawable.
            Constant.runner.execute(LatteImageLoader(Constant.RUNNABLE_LOAD_IMAGE_WITH_CONTENT, activity = null, fragment = this, data = DataRunnable(imageView = imageEntryManga, content = manga.attachment_picture?.content!!)))
        }

        return entry
    }

    fun initComponent(view: View) {
        executor = Executors.newSingleThreadExecutor()
        scrollViewHome = view.findViewById<ScrollView>(R.id.scrollViewHome)
        tableTopView = view.findViewById<TableLayout>(R.id.tableTopView)
        tableRecentUpload = view.findViewById<TableLayout>(R.id.tableRecentUpload)
        layoutHome = view.findViewById<LinearLayout>(R.id.layoutHome)
        adSticker = view.findViewById<AdView>(R.id.adSticker)
        layoutLoading = view.findViewById<LinearLayout>(R.id.layoutLoading)
        layoutLoadingRecentUpload = view.findViewById<LinearLayout>(R.id.layoutLoadingRecentUpload)

        // Each section gets its own inflated spinner, because one view instance cannot have two
        // parents. removeAllViews keeps a repeated call from stacking spinners.
        val loadingView = layoutInflater.inflate(R.layout.layout_loading, null)
        layoutLoading.removeAllViews()
        layoutLoading.addView(loadingView)

        val loadingViewRecentUpload = layoutInflater.inflate(R.layout.layout_loading, null)
        layoutLoadingRecentUpload.removeAllViews()
        layoutLoadingRecentUpload.addView(loadingViewRecentUpload)

        // Once the layout has a width, size the covers and load both lists
        layoutHome.viewTreeObserver.addOnGlobalLayoutListener(object: ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // A value below 1 means the cover width has not been worked out yet. Global layout
                // fires many times, so this guard makes the computation and the two requests run
                // only once.
                if (optimalMangaCoverWidth < 1f) {
                    countEntryPerRow(layoutHome.width)
                    if (entryPerRow < 1) {
                        entryPerRow = Constant.DEFAULT_MANGA_PER_LINE
                    }
                    // Integer division happens before the float conversion. For example, width
                    // 1080 with 7 per row gives 154, not 154.28. The padding of four entries is
                    // then taken off, so 1080 / 3 = 360 with a padding of 8 px gives 328.
                    optimalMangaCoverWidth = (layoutHome.width / entryPerRow).toFloat()
                    optimalMangaCoverWidth = optimalMangaCoverWidth - (4 * resources.getDimension(R.dimen.padding_catalog_entry))
                    // Unregistering here stops later layout passes from sending the two requests
                    // again.
                    view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    initTopManga()
                    initLatestManga()
                }
            }
        })
        initAds(adSticker)
        Temp.TEMP_LAST_FRAGMENT = Constant.FRAGMENT_HOME
        // When a cover width above zero is already known, the listener's guard skips its body, so
        // both lists must be requested directly here instead.
        if (optimalMangaCoverWidth > 0f) {
            initTopManga()
            initLatestManga()
        }
    }

    private fun initTopManga() {
        val config = loadConfig()
        val session = SessionLoader.getSession(requireActivity().getSharedPreferences(Constant.PREF_SESSION, Constant.PREF_MODE))
        // The endpoint template is filled in with the adult filter as 1 or 0, then page and size.
        // The stage string is what apiHandler later uses to send the reply to the top-manga table.
        callApi(
            String.format(
                Constant.ENDPOINT_API_GET_TOP_MANGA_VIEW,
                if (config.adultFilter) 1 else 0,
                page,
                size
            ),
            Constant.METHOD_GET,
            Constant.REQUEST_STAGE_GET_TOP_MANGA_VIEW,
            session = session, req = null, apiStorage = null
        )
    }

    fun initLatestManga() {
        val config = loadConfig()
        val session = SessionLoader.getSession(requireActivity().getSharedPreferences(Constant.PREF_SESSION, Constant.PREF_MODE))
        // Same request shape as initTopManga, with its own endpoint and stage so the reply goes to
        // the recent-upload table.
        callApi(
            String.format(
                Constant.ENDPOINT_API_GET_RECENT_UPLOAD_MANGA,
                if (config.adultFilter) 1 else 0,
                page,
                size
            ),
            Constant.METHOD_GET,
            Constant.REQUEST_STAGE_GET_RECENT_UPLOAD_MANGA,
            session = session, req = null, apiStorage = null
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Both stages parse the same ResponseTopManga shape. A successful response hides its loading
     * indicator, and a failed one leaves the spinner showing. A parse error hides the
     * indicator of its stage and is told to the user.
     */
    override fun apiHandler(requestStage: String, response: String?, apiStorage: ApiStorage?) {
        try {
            if (StringUtils.equalsIgnoreCase(Constant.REQUEST_STAGE_GET_TOP_MANGA_VIEW, requestStage)) {
                // Gson returns null for a null response string, so resp.success then throws and
                // the failure is handled in the catch block below.
                val resp = Gson().fromJson<ResponseTopManga>(response, ResponseTopManga::class.java)
                if (resp.success) {
                    loadTopMangaView(resp = resp, table = tableTopView)
                    if (layoutLoading.visibility == View.VISIBLE) {
                        layoutLoading.visibility = View.GONE
                    }
                    // The table only becomes visible after its first successful load, so an empty
                    // or failed section stays hidden behind the spinner.
                    if (tableTopView.visibility == View.GONE) {
                        tableTopView.visibility = View.VISIBLE
                    }
                }
            } else if (StringUtils.equalsIgnoreCase(Constant.REQUEST_STAGE_GET_RECENT_UPLOAD_MANGA, requestStage)) {
                val resp = Gson().fromJson<ResponseTopManga>(response, ResponseTopManga::class.java)
                if (resp.success) {
                    loadTopMangaView(resp = resp, table = tableRecentUpload)
                    if (layoutLoadingRecentUpload.visibility == View.VISIBLE) {
                        layoutLoadingRecentUpload.visibility = View.GONE
                    }
                    if (tableRecentUpload.visibility == View.GONE) {
                        tableRecentUpload.visibility = View.VISIBLE
                    }
                }
            }
        } catch (e : Exception) {
            // Any stage other than top-manga falls to the else branch and hides the recent-upload
            // spinner.
            if (StringUtils.equalsIgnoreCase(Constant.REQUEST_STAGE_GET_TOP_MANGA_VIEW, requestStage)) layoutLoading.visibility = View.GONE
            else layoutLoadingRecentUpload.visibility = View.GONE
            // The error is shown only while the fragment is still attached to an activity.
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

    /**
     * Adds the response's mangas to the given table in rows of entryPerRow cells, in response
     * order. A null data list adds nothing.
     */
    fun loadTopMangaView(resp : ResponseTopManga, table : TableLayout) {
        if (resp.data != null) {
            viewTopManga = layoutInflater.inflate(R.layout.catalog_manga, null)
            viewTopManga.findViewById<TextView>(R.id.txtCategoryTitle).text = "Top Manga View"
            var currentRow = TableRow(requireContext())

            // countEntryPerRow is called with the current width just before entryPerRow is used to
            // break rows.
            countEntryPerRow(layoutHome.width)
            for (entry in resp.data) {
                val mangaEntry = generateMangaEntry(entry)
                mangaEntry.setOnClickListener(View.OnClickListener {
                    val bundle = Bundle()
                    bundle.putInt(Constant.PARAM_MANGA_ID, entry.manga_id)
                    // The manga id travels both as an Intent extra and in the Temp globals, along
                    // with the whole Manga object.
                    Temp.TEMP_MANGA_ID = entry.manga_id
                    Temp.TEMP_MANGA = entry
                    val mangaActivity = Intent(requireContext(), MangaActivity::class.java)
                    mangaActivity.putExtras(bundle)
                    requireActivity().startActivity(mangaActivity)
                })
                currentRow.addView(mangaEntry)
                // A row is committed as soon as it holds entryPerRow cells. With 7 entries and 3
                // per row, this gives rows of 3, 3 and then 1, the last added after the loop. If
                // entryPerRow is 0 or less, every cell gets its own row.
                if (currentRow.childCount >= entryPerRow) {
                    table.addView(currentRow)
                    currentRow = TableRow(requireContext())
                }
            }
            // Adds the final partial row. Without this, the last entries would be dropped whenever
            // the count is not a multiple of entryPerRow.
            if (currentRow.childCount > 0) {
                table.addView(currentRow)
            }
        }
    }

    /**
     * Decodes the cover content into a drawable and resizes apiStorage.view to the size
     * calculateOptimalSize gives for layoutHome.width. It then shows the image center-cropped.
     * Nothing changes unless the response succeeded and every link from data to content is
     * non-null. apiStorage.view must be an ImageView, or the cast throws.
     */
    fun loadMangaCover(resp: ResponseMangaCover, apiStorage: ApiStorage?) {
        if (resp.success) {
            if (resp.data != null && resp.data?.attachment_picture != null && resp.data?.attachment_picture?.content != null) {
                val drawable = convertContentToDrawable(
                    resp.data!!.attachment_picture!!.content!!
                )
                if (apiStorage != null && apiStorage.view != null) {
                    val optimalSize = calculateOptimalSize(
                        layoutManagerWidth = layoutHome.width,
                        drw = drawable
                    )
                    apiStorage.view!!.layoutParams.width = optimalSize.optimalWidth.toInt()
                    apiStorage.view!!.layoutParams.height = optimalSize.optimalHeight.toInt()
                    (apiStorage.view as ImageView).setImageDrawable(drawable)
                    (apiStorage.view as ImageView).scaleType = ImageView.ScaleType.CENTER_CROP
                }
            }
        }
    }

    override fun dialogHandler(option: String) {
        TODO("Not yet implemented")
    }

    override fun returnPage() {
        TODO("Not yet implemented")
    }

    /**
     * Receives the results of background work by stage. A banner stage loads the prepared request
     * into its AdView. An image stage replaces the provisional cover width from generateMangaEntry
     * with a size calculated from the decoded drawable.
     */
    override fun runnableHandler(requestStage: String, data: DataRunnable) {
        if (StringUtils.equalsIgnoreCase(requestStage, Constant.RUNNABLE_LOAD_BANNER_ADS)) {
            if (data.adsView != null && data.adRequest != null) {
                data.adsView!!.loadAd(data.adRequest!!)
            }
        } else if (StringUtils.equalsIgnoreCase(requestStage, Constant.RUNNABLE_LOAD_IMAGE_WITH_CONTENT)) {
            // Either piece missing leaves the cover at its provisional size with no image.
            if (data.drawable != null && data.imageView != null) {
                val optimalSize = calculateOptimalSize(
                    layoutManagerWidth = layoutHome.width,
                    drw = data.drawable!!
                )
                data.imageView!!.layoutParams.width = optimalSize.optimalWidth.toInt()
                data.imageView!!.layoutParams.height = optimalSize.optimalHeight.toInt()
                (data.imageView as ImageView).setImageDrawable(data.drawable)
                (data.imageView as ImageView).scaleType = ImageView.ScaleType.CENTER_CROP
            }
        }
    }

}
