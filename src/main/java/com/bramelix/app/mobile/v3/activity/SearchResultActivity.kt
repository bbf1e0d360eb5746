/*
 * Shows manga search results as a grid of tappable covers with a paging control. onCreate reads
 * the optional keyword, genre and completion filters from the launching intent, then initComponent
 * sets up the views and starts the first search. callSearch builds a GET endpoint, and callApi
 * delivers the reply to apiHandler, which parses it and passes successful results to
 * loadSearchResult to rebuild the table and update paging. The first, previous, next and last page
 * callbacks all just run callSearch again.
 */
package com.bramelix.app.mobile.v3.activity

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import com.google.gson.Gson
import com.bramelix.app.mobile.v3.R
import com.bramelix.app.mobile.v3.bean.ApiStorage
import com.bramelix.app.mobile.v3.bean.Config
import com.bramelix.app.mobile.v3.bean.DataRunnable
import com.bramelix.app.mobile.v3.bean.Manga
import com.bramelix.app.mobile.v3.bean.RoomResult
import com.bramelix.app.mobile.v3.bean.response.ResponseTopManga
import com.bramelix.app.mobile.v3.util.Constant
import com.bramelix.app.mobile.v3.util.SessionLoader
import com.bramelix.app.mobile.v3.util.Temp
import org.apache.commons.lang3.StringUtils
import java.io.InputStream
import java.net.URLEncoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class SearchResultActivity : BaseActivity() {

    private lateinit var layoutMangaList : LinearLayout
    private lateinit var tableManga : TableLayout
    private lateinit var executor : ExecutorService

    private lateinit var pagingView : View

    /**
     * Each filter stays null unless the intent supplies it, and callSearch leaves a null filter
     * out of the query string.
     */
    private var keyword: String? = null
    private var completion: String? = null
    private var genre: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        applyTheme()

        setContentView(R.layout.activity_search_result)

        // Only non-null extras overwrite the fields, so a missing key keeps its filter null.
        if (intent != null) {
            val bundle : Bundle? = intent.extras
            bundle?.let {
                val tKeyword : String? = it.getString(Constant.PARAM_KEYWORD)
                if (tKeyword != null) {
                    keyword = tKeyword
                }
                val tGenre : String? = it.getString(Constant.PARAM_GENRE)
                if (tGenre != null) {
                    genre = tGenre
                }
                val tCompletion : String? = it.getString(Constant.PARAM_COMPLETION)
                if (tCompletion != null) {
                    completion = tCompletion
                }
            }
        }

        // initComponent also fires the first search, so an exception from view setup or from
        // building the request ends here and is ignored.
        try {
            initComponent()
        }
        catch (e: Exception) {

        }
    }

    // ==============================================================
    // Generator
    // ==============================================================
    fun generateMangaEntry(manga: Manga) : View {
        val mangaEntry : View = layoutInflater.inflate(R.layout.catalog_entry_manga,null)
        val catalogTitle : TextView = mangaEntry.findViewById(R.id.txtCategoryTitle)
        catalogTitle.text = manga.title
        val imgCover : ImageView = mangaEntry.findViewById(R.id.imgCover)

        // The cover is resized only when the attachment, its content and the decoded drawable all
        // exist; otherwise the image from the layout stays as it is.
        val attCover = manga.attachment_picture
        if (attCover != null) {
            val imgContent = attCover.content
            if (imgContent != null) {
                val imgDrawable : Drawable? = convertContentToDrawable(imgContent)
                if (imgDrawable != null) {
                    // The size is derived from the list's current width, so it depends on layout
                    // having already run.
                    val optimalSize = calculateOptimalSize(layoutMangaList.width, imgDrawable)
                    imgCover.layoutParams.width = optimalSize.optimalWidth.toInt()
                    imgCover.layoutParams.height = optimalSize.optimalHeight.toInt()
                    imgCover.setImageDrawable(imgDrawable)
                    imgCover.scaleType = ImageView.ScaleType.CENTER_CROP
                }
            }
        }

        return mangaEntry
    }

    // ==============================================================
    // Common
    // ==============================================================
    fun initComponent() {

        executor  = Executors.newSingleThreadExecutor()
        layoutMangaList = findViewById<LinearLayout>(R.id.layoutMangaList)
        tableManga = findViewById<TableLayout>(R.id.tableManga)
        setActivityTitle(getString(R.string.title_search_result))

        // addView appends, so the paging control comes after whatever layoutMangaList already
        // holds.
        pagingView = initPagingComponent()

        layoutMangaList.addView(pagingView)

        // This must follow the pagingView assignment, because loadSearchResult passes pagingView
        // to loadPaging.
        callSearch()
    }

    fun callSearch() {

        val config : Config = loadConfig()
        val pref = getSharedPreferences(Constant.PREF_SESSION, Constant.PREF_MODE)
        val session : String? = SessionLoader.getSession(pref)

        // The format receives the page, the size and 1 or 0 for the adult filter, and the filters
        // are appended after it with "&". Keyword and genre are URL-encoded as UTF-8, so "one
        // piece" becomes "one+piece", while completion is appended unencoded.
        var endpoint : String =
            String.format(
                Constant.ENDPOINT_API_SEARCH_MANGA,
                page,
                size,
                if (config.adultFilter) 1 else 0
            )

        if (keyword != null) {
            endpoint += ("&" + Constant.PARAM_KEYWORD + "=" + URLEncoder.encode(keyword, "UTF-8"))
        }

        if (completion != null) {
            endpoint += ("&" + Constant.PARAM_COMPLETION + "=" + completion)
        }

        if (genre != null) {
            endpoint += ("&" + Constant.PARAM_GENRE + "=" + URLEncoder.encode(genre, "UTF-8"))
        }

        // The session may be null. The reply comes back through apiHandler tagged with
        // REQUEST_STAGE_SEARCH_MANGA.
        callApi(endpoint, Constant.METHOD_GET, Constant.REQUEST_STAGE_SEARCH_MANGA, session, null, null)
    }

    fun loadSearchResult(resp : ResponseTopManga) {

        val listManga = resp.data
        if (listManga != null) {
            // The table is cleared only when data is present. With a null list the previous
            // entries stay, but paging is still updated below.
            tableManga.removeAllViews()
            var row : TableRow = TableRow(applicationContext)

            countEntryPerRow(layoutMangaList.width)
            // Before the first layout pass the width is 0: fall back to the default, as the
            // fragments do.
            if (entryPerRow < 1) {
                entryPerRow = Constant.DEFAULT_MANGA_PER_LINE
            }

            // Entries fill a row until it holds entryPerRow children, and then the row is
            // committed. With entryPerRow 3 and 7 results, two rows of 3 are added inside the loop
            // and a row of 1 after it.
            listManga.forEach { manga ->
                val mangaEntry = generateMangaEntry(manga)
                mangaEntry.setOnClickListener {
                    val bundle = Bundle()
                    // The id goes both into the extras and into Temp, together with the manga
                    // object.
                    bundle.putInt(Constant.PARAM_MANGA_ID, manga.manga_id)
                    // Opens the manga the way the lists do: Temp carries it to MangaActivity.
                    Temp.TEMP_MANGA_ID = manga.manga_id
                    Temp.TEMP_MANGA = manga
                    startActivity(Intent(applicationContext, MangaActivity::class.java).putExtras(bundle))
                }
                row.addView(mangaEntry)
                if (row.childCount >= entryPerRow) {
                    tableManga.addView(row)
                    row = TableRow(applicationContext)
                }
            }

            if (row.childCount > 0) {
                tableManga.addView(row)
            }
        }

        loadPaging(resp, pagingView)
    }

    // ==============================================================
    // Handler
    // ==============================================================
    override fun databaseHandler(roomResult: RoomResult) {
        TODO("Not yet implemented")
    }

    override fun apiHandler(requestStage: String, response: String?, apiStorage: ApiStorage? ) {

        try {
            // The stage match ignores case, and replies for any other stage are dropped.
            if (StringUtils.equalsIgnoreCase(requestStage, Constant.REQUEST_STAGE_SEARCH_MANGA)) {
                // If the reply is null or malformed, parsing or the success check throws, and the
                // catch below ignores it.
                val resp: ResponseTopManga = Gson().fromJson(response, ResponseTopManga::class.java)
                if (resp.success) {
                    loadSearchResult(resp)
                }
                else {
                    // "Not found" is passed as the fallback message for an unsuccessful reply.
                    showError(resp, "Not found")
                }
            }
        }
        catch (e: Exception) {

        }
    }

    override fun apiHandler(requestStage: String, response: InputStream?, apiStorage: ApiStorage? ) {
        TODO("Not yet implemented")
    }

    override fun runnableHandler(requestStage: String, data: DataRunnable) {
        TODO("Not yet implemented")
    }

    /**
     * callSearch reads the current page and size, so each of these callbacks fetches whichever
     * page is current when it runs.
     */
    override fun toFirstPage() {
        callSearch()
    }

    override fun toPrevPage() {
        callSearch()
    }

    override fun toNextPage() {
        callSearch()
    }

    override fun addPage() {
        TODO("Not yet implemented")
    }

    override fun toLastPage() {
        callSearch()
    }

    override fun loadMoreData() {
        TODO("Not yet implemented")
    }

    override fun refreshDownloadStatus(stage: String?, message: String?) {
        TODO("Not yet implemented")
    }

}
