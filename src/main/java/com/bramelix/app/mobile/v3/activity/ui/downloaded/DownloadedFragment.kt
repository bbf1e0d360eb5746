/*
 * Shows the manga stored on the device in a vertical list, with a card above it for a manga whose
 * download is handed over or still running. On creation it reads the manga id and action from the
 * arguments and builds the list. It then shows the card from Temp.TEMP_MANGA_DOWNLOAD or the
 * shared downloader runnable, opens the database, starts a download if the action asks for one,
 * and queries the stored manga. Query results come back through databaseHandler, which refills
 * listData, and a delete result triggers a fresh query. Downloads are tracked through the shared
 * Constant.MAP_DOWNLOAD and Constant.mangaDownloaderRunnable, and this screen starts a download
 * only when no downloader runnable is set.
 */
package com.bramelix.app.mobile.v3.activity.ui.downloaded

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bramelix.app.mobile.v3.R
import com.bramelix.app.mobile.v3.activity.ui.BaseFragment
import com.bramelix.app.mobile.v3.bean.ApiStorage
import com.bramelix.app.mobile.v3.bean.DataRunnable
import com.bramelix.app.mobile.v3.bean.Manga
import com.bramelix.app.mobile.v3.bean.MangaCover
import com.bramelix.app.mobile.v3.bean.RoomResult
import com.bramelix.app.mobile.v3.bean.response.ResponseMangaCover
import com.bramelix.app.mobile.v3.runnable.GetDownloadedMangaRunnable
import com.bramelix.app.mobile.v3.runnable.MangaDownloaderNoUiRunnable
import com.bramelix.app.mobile.v3.runnable.handler.GetDownloadMangaHandler
import com.bramelix.app.mobile.v3.util.ConfigLoader
import com.bramelix.app.mobile.v3.util.Constant
import com.bramelix.app.mobile.v3.util.SessionLoader
import com.bramelix.app.mobile.v3.util.Temp
import com.bramelix.app.mobile.v3.view.LatteRecyclerDownloadedAdapter

import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import org.apache.commons.codec.binary.Base64
import org.apache.commons.lang3.StringUtils

class DownloadedFragment : BaseFragment() {

    /**
     * Read with getInt, so a missing key yields 0; it stays null only when there are no arguments.
     */
    private var mangaId: Int? = null
    /**
     * When set, initComponent passes it to handleAction after the database is created.
     */
    private var action: String? = null
    private lateinit var recyclerView: RecyclerView
    private lateinit var layoutProgress: LinearLayout
    private lateinit var scrollView: ScrollView
    private lateinit var containerDownload: LinearLayout

    private lateinit var viewModel: DownloadedViewModel
    private lateinit var executor: ExecutorService
    /**
     * The adapter shares this same list instance, which databaseHandler clears and refills with
     * Manga objects on each query result.
     */
    private val listData = mutableListOf<Any>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        // The arguments are read before inflating so that initComponent can use mangaId and
        // action.
        arguments?.let {
            mangaId = it.getInt(Constant.PARAM_MANGA_ID)
            it.getString(Constant.PARAM_ACTION)?.let { argAction ->
                action = argAction
            }
        }

        val root = inflater.inflate(R.layout.fragment_downloaded, container, false)
        try {
            initComponent(root)
        }catch (e : Exception){
        }
        return root
    }

    fun initComponent(view: View) {

        executor = Executors.newSingleThreadExecutor()
        recyclerView = view.findViewById(R.id.recyclerView)

        scrollView = view.findViewById(R.id.scrollView)
        containerDownload = view.findViewById(R.id.containerDownload)


        val layoutManager = LinearLayoutManager(requireContext())
        layoutManager.orientation = RecyclerView.VERTICAL
        recyclerView.layoutManager = layoutManager
        val adapter = LatteRecyclerDownloadedAdapter<Manga>(listData, this, null)
        recyclerView.adapter = adapter

        recyclerView.addOnScrollListener(object: RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // canScrollVertically(1) is false once the list is at its bottom, and with the
                // idle state this fires once per stop at the end rather than on every scroll
                // frame.
                if(!recyclerView.canScrollVertically(1) && newState == RecyclerView.SCROLL_STATE_IDLE){
                    // The first query result sets hasMoreData to false, so after it this branch no
                    // longer loads more.
                    if(!loading && hasMoreData){
                        addPage()
                        loadMoreData()
                    }
                }
            }
        })

        // The container stays hidden unless loadDownloadProgress has a manga to show.
        containerDownload.visibility = View.GONE

        // A manga handed over in Temp takes precedence, otherwise the manga of a downloader still
        // held in Constant is shown, and with neither the container stays hidden.
        Temp.TEMP_MANGA_DOWNLOAD?.let {
            loadDownloadProgress(it)
        } ?: run {
            Constant.mangaDownloaderRunnable?.manga?.let {
                loadDownloadProgress(it)
            }
        }

        // The database must exist before handleAction and loadMoreData, because both do nothing
        // while database is null.
        database = createDatabase()
        action?.let {
            handleAction(it)
        }

        // Setting loading before the query keeps the scroll listener from starting a second one
        // while this one is pending.
        loading = true
        loadMoreData()
    }

    /**
     * Appends one entry card and clears Temp.TEMP_MANGA_DOWNLOAD, so a handed-over manga is shown
     * once and not again on the next view creation.
     */
    fun loadDownloadProgress(manga: Manga) {
        containerDownload.visibility = View.VISIBLE
        val downloadedEntry = layoutInflater.inflate(R.layout.downloaded_entry, null)
        generateMangaRunningDownloadEntry(manga, downloadedEntry)
        containerDownload.addView(downloadedEntry)
        Temp.TEMP_MANGA_DOWNLOAD = null
    }

    override fun apiHandler(requestStage : String, response: InputStream?, apiStorage: ApiStorage?) {
        TODO("Not yet implemented")
    }

    override fun apiHandler(requestStage : String, response: String?, apiStorage: ApiStorage?) {

    }

    override fun databaseHandler(roomResult: RoomResult) {
        // Stages are matched ignoring case, and any other stage is ignored.
        if(StringUtils.equalsIgnoreCase(Constant.REQUEST_STAGE_GET_DOWNLOADED_MANGA, roomResult.stage)){
            // The clear runs on the UI thread, while the new items below are added on the calling
            // thread. A list already left (no activity) skips it rather than failing.
            if (isAdded) requireActivity().runOnUiThread {
                listData.clear()
                recyclerView.adapter?.notifyDataSetChanged()
            }
            // Each stored record is wrapped in a new Manga before it is added, and a null list
            // leaves listData as just cleared.
            roomResult.mangas?.let {mangas->
                val resultMangas = mutableListOf<Manga>()
                mangas.forEach {
                    resultMangas.add(Manga(it))
                }
                listData.addAll(resultMangas)
                recyclerView.adapter?.notifyItemChanged(0, mangas)
            }
            // One query returns all stored manga, so paging stops after it.
            loading = false
            hasMoreData = false
        }else if(StringUtils.equalsIgnoreCase(Constant.REQUEST_STAGE_DELETE_DOWNLOADED_MANGA, roomResult.stage)){
            // After a delete, the same get query runs again from the UI thread, and its result
            // arrives back here under the get stage.
            database?.let {
                requireActivity().runOnUiThread {
                    Toast.makeText(requireContext(), "Manga has been deleted!",Toast.LENGTH_LONG
                    ).show()
                    val handler = GetDownloadMangaHandler(Constant.REQUEST_STAGE_GET_DOWNLOADED_MANGA, this)
                    val runner = GetDownloadedMangaRunnable(Constant.REQUEST_STAGE_GET_DOWNLOADED_MANGA, it, handler)
                    this.callDatabase(runner)
                }
            }
        }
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

    /**
     * Queries all downloaded manga without passing page, so each call loads the full set, and the
     * results arrive in databaseHandler.
     */
    override fun loadMoreData() {
        database?.let{
            val handler = GetDownloadMangaHandler(Constant.REQUEST_STAGE_GET_DOWNLOADED_MANGA, this)
            val runner = GetDownloadedMangaRunnable(Constant.REQUEST_STAGE_GET_DOWNLOADED_MANGA, it, handler)
            this.callDatabase(runner)
        }
    }

    /**
     * Only advances the counter, and the query in loadMoreData does not read page.
     */
    override fun addPage() {
        this.page += 1
    }

    override fun returnPage() {
        TODO("Not yet implemented")
    }

    override fun refreshDownloadStatus() {
        TODO("not yet implemented")
    }

    /**
     * Only the banner-ad stage is handled: the ad loads when both view and request are present.
     */
    override fun runnableHandler(requestStage: String, data: DataRunnable) {
        when{
            StringUtils.equalsIgnoreCase(requestStage, Constant.RUNNABLE_LOAD_BANNER_ADS) -> {
                data.adsView?.let { view ->
                    data.adRequest?.let { request ->
                        view.loadAd(request)
                    }
                }
            }
        }
    }

    override fun dialogHandler(option: String) {
        TODO("Not yet implemented")
    }

    /**
     * Starts a background download only for the download action and only when the id, as a string,
     * is not already a key in Constant.MAP_DOWNLOAD.
     */
    fun handleAction(action: String) {
        if (StringUtils.equalsIgnoreCase(Constant.ACTION_DOWNLOAD_MANGA, action) && !Constant.MAP_DOWNLOAD.containsKey(
                mangaId.toString()
            )){
            // A non-null shared runnable means a download is in progress, so a second one is
            // refused with a toast.
            if(null != Constant.mangaDownloaderRunnable){
                Toast.makeText(this.requireContext(), "A download is already running, please wait to complete", Toast.LENGTH_LONG).show()
            }else{
                // Because the id is marked first, repeating this action for the same id is skipped
                // by the check above.
                Constant.MAP_DOWNLOAD[mangaId.toString()] = ""
                Toast.makeText(this.requireContext(), "Begin Download manga ${mangaId}", Toast.LENGTH_LONG).show()

                database?.let{
                    // Local config and the session are loaded from their shared preferences and
                    // passed to the downloader.
                    val sharedPref = requireActivity().getSharedPreferences(Constant.PREF_SETTINGS, Constant.PREF_MODE)
                    val config = ConfigLoader(sharedPref, null, requireContext(), null).loadLocalConfig()
                    val sharedPrefSession = requireActivity().getSharedPreferences(Constant.PREF_SESSION, Constant.PREF_MODE)
                    val sess = SessionLoader.getSession(sharedPrefSession)

                    // The runnable is stored in Constant before it is submitted, so the next
                    // creation of this fragment can show it as the running download.
                    Constant.mangaDownloaderRunnable = MangaDownloaderNoUiRunnable(
                        mangaId!!,it, config, this.requireContext(), sharedPref, sess, null, null)
                    Constant.runner.execute(Constant.mangaDownloaderRunnable)
                }
            }
        }
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProvider(this)[DownloadedViewModel::class.java]
    }

    /**
     * The cover is set on the ImageView carried in apiStorage only when both the picture and the
     * storage are present, and its content is converted by convertContentToDrawable.
     */
    fun loadMangaCover(resp: ResponseMangaCover, apiStorage: ApiStorage?) {
        val data = resp.data
        val attPic = data.attachment_picture
        if(attPic != null && apiStorage != null){
            apiStorage.view?.let { view ->
                attPic.content?.let {
                    (view as ImageView).setImageDrawable(convertContentToDrawable(it))
                }
            }
        }
    }

    companion object {
        fun newInstance() =
            DownloadedFragment()
    }

    /**
     * Fills a downloaded_entry view with the manga's title, synopsis and a cover read from local
     * storage.
     */
    fun generateMangaRunningDownloadEntry(manga: Manga, downloadedView: View) {
        val mgTitle = downloadedView.findViewById<TextView>(R.id.txtMangaTitle)
        val mgDesc = downloadedView.findViewById<TextView>(R.id.txtMangaDescription)
        val delete = downloadedView.findViewById<ImageButton>(R.id.imgDelete)
        val layoutGenre = downloadedView.findViewById<LinearLayout>(R.id.layoutGenre)
        mgTitle.text = manga.title
        mgDesc.text = manga.sinopsys
        val imageCover = downloadedView.findViewById<View>(R.id.imageCover)
        // If no stored cover exists, the image keeps its layout default.
        publicLoadCoverFromStorage(manga.manga_id)?.let { inputStream ->
            Drawable.createFromResourceStream(null, null, inputStream, null)?.let { drawable ->
                (imageCover as ImageView).setImageDrawable(drawable)
            }
        }
        // Opening the entry passes the stored cover as base64 to the download status screen
        downloadedView.setOnClickListener {

            // The stream is read in Constant.BUFFER_SIZE chunks until read returns -1, and the
            // whole byte array is then base64-encoded; with no stored cover, base64 stays null.
            var base64 :String? = null
            val stream = publicLoadCoverFromStorage(manga.manga_id)
            stream?.let {
                val bufferStream = ByteArrayOutputStream()
                val arrByte = ByteArray(Constant.BUFFER_SIZE)
                var bytesRead = it.read(arrByte)
                while (bytesRead != -1) {
                    bufferStream.write(arrByte, 0, bytesRead)
                    bytesRead = it.read(arrByte)
                }
                base64 = String(Base64.encodeBase64(bufferStream.toByteArray()))
            }
            val bundle = Bundle()
            bundle.putInt(Constant.PARAM_MANGA_ID, manga.manga_id)
            bundle.putBoolean(Constant.PARAM_DOWNLOADED, true)
            // The cover travels inside the manga object through Temp.TEMP_MANGA_DOWNLOAD, which
            // this fragment also reads on its next creation.
            val mangaCover = MangaCover("", "", base64, null, null)
            manga.attachment_picture = mangaCover

            Temp.TEMP_MANGA_DOWNLOAD = manga
            this.requireActivity().findNavController(R.id.nav_host_fragment_content_home)
                .navigate(R.id.action_nav_downloaded_to_nav_download_status)
        }

        // The genre row is hidden for these entries.
        layoutGenre.visibility = View.GONE
    }
}
