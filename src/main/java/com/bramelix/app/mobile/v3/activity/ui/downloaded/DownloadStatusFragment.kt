/*
 * Shows the progress of a running manga download. initComponent takes the manga from
 * Constant.mangaDownloaderRunnable, or else from Temp.TEMP_MANGA_DOWNLOAD, and builds a summary
 * card and one status row per chapter. If a downloader exists, it also starts a main-thread
 * Handler loop that calls refreshDownloadStatus every 5 seconds. mapProgressChapter links chapter
 * ids to their row views; generateDetailView fills it, and refreshDownloadStatus and stopDownload
 * read it. The loop stops posting once Constant.mangaDownloaderRunnable becomes null, which a
 * STOPPED stage or stopDownload causes, and onDestroyView removes any pending callback.
 */
package com.bramelix.app.mobile.v3.activity.ui.downloaded

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.lifecycle.ViewModelProvider

import com.bramelix.app.mobile.v3.R
import com.bramelix.app.mobile.v3.activity.ui.BaseFragment
import com.bramelix.app.mobile.v3.bean.ApiStorage
import com.bramelix.app.mobile.v3.bean.DataRunnable
import com.bramelix.app.mobile.v3.bean.Manga
import com.bramelix.app.mobile.v3.bean.RoomResult
import com.bramelix.app.mobile.v3.util.Constant
import com.bramelix.app.mobile.v3.util.Temp

import java.io.InputStream
import java.math.BigDecimal
import java.math.RoundingMode

import org.apache.commons.lang3.StringUtils

class DownloadStatusFragment : BaseFragment() {

    private lateinit var viewModel: DownloadStatusViewModel
    private lateinit var containerDownload: LinearLayout
    private var manga: Manga? = null
    /**
     * Inflated from download_status in initComponent only when a manga is found; while it is null,
     * refreshDownloadStatus and stopDownload do nothing.
     */
    private var layoutDownloadStatus: View? = null
    /**
     * Maps chapter_id to that chapter's detail_download_entry row; a repeated chapter_id keeps
     * only the last row inflated for it.
     */
    private val mapProgressChapter: MutableMap<Long, View> = mutableMapOf()
    private var job: Void? = null

    companion object {
        fun newInstance() = DownloadStatusFragment()
    }

    override fun apiHandler(requestStage: String, response: String?, apiStorage: ApiStorage?) {
        TODO("Not yet implemented")
    }

    override fun apiHandler(requestStage: String, response: InputStream?, apiStorage: ApiStorage?) {
        TODO("Not yet implemented")
    }

    override fun databaseHandler(roomResult: RoomResult) {
        try {
            if (StringUtils.equalsIgnoreCase(
                    Constant.REQUEST_STAGE_GET_DOWNLOADED_MANGA_DETAIL,
                    roomResult.stage
                )
            ) {
                val manga = roomResult.manga
            }
        } catch (e: Exception) {
        }
    }

    override fun dialogHandler(option: String) {
        TODO("Not yet implemented")
    }

    override fun runnableHandler(requestStage: String, data: DataRunnable) {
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

    override fun addPage() {
        TODO("Not yet implemented")
    }

    override fun returnPage() {
        TODO("Not yet implemented")
    }

    override fun loadMoreData() {
        TODO("Not yet implemented")
    }

    /**
     * Runs on the main looper from the refresh loop and returns quietly when there is no shared
     * downloader or no status layout. It first updates each chapter row from
     * downloader.mapDownload, then sets the summary texts, bars and visibility from
     * downloader.stage.
     */
    override fun refreshDownloadStatus() {
        val downloader = Constant.mangaDownloaderRunnable
        downloader ?: return
        val view = layoutDownloadStatus ?: return
        try {
            val txtDownloadStatus: TextView = view.findViewById(R.id.txtDownloadStatus)
            val labelProgressChapter: TextView = view.findViewById(R.id.txtLabelProgressChapter)
            val progressChapter: TextView = view.findViewById(R.id.txtProgressChapter)
            val labelProgressPage: TextView = view.findViewById(R.id.txtLabelProgressPage)
            val progressPage: TextView = view.findViewById(R.id.txtProgressPage)
            val progressBarChapter: ProgressBar = view.findViewById(R.id.progressBarChapter)
            val progressBarPage: ProgressBar = view.findViewById(R.id.progressBarPage)
            val btnStop: Button = view.findViewById(R.id.btnStop)
            // Set again on each refresh, which replaces the earlier listener rather than adding
            // another.
            btnStop.setOnClickListener { stopDownload() }
            if (downloader.mapDownload != null) {
                // Only chapters that have a row and whose status already has a totalPage are
                // updated; the others keep their last text and bar.
                for (chapterId in mapProgressChapter.keys){
                    val downloadStatus = downloader.mapDownload[chapterId]
                    if (downloadStatus?.totalPage != null){
                        val totalPage = downloadStatus.totalPage!!
                        val viewChapter = mapProgressChapter[chapterId]
                        if (viewChapter != null){
                            val txtStatus: TextView = viewChapter.findViewById(R.id.txtStatus)
                            txtStatus.text = "${downloadStatus.currentDownloadPage} of ${downloadStatus.totalPage}"
                            val progressBar: ProgressBar = viewChapter.findViewById(R.id.progressBar)
                            val chapterData = downloader.chapters[downloader.indexChapter.get()]
                            // Only the chapter at indexChapter becomes determinate here. Other
                            // chapters keep the spinning bar set in generateDetailView until they
                            // reach their page total.
                            if (chapterData.chapter_id != null && chapterData.chapter_id == chapterId){
                                progressBar.isIndeterminate = false
                            }
                            if (downloadStatus.currentDownloadPage != null){
                                var currentDownloadPage = downloadStatus.currentDownloadPage!!
                                // Caps the page count so the percent never passes 100; for
                                // example, 12 pages reported of 10 becomes 10, which is 100% and
                                // ends the spinner.
                                if (currentDownloadPage >= totalPage){
                                    progressBar.isIndeterminate = false
                                    currentDownloadPage = totalPage
                                }

                                // Percent of pages done, rounded to a whole number with HALF_EVEN:
                                // 7 of 9 gives 77.78, shown as 78, while 1 of 8 gives 12.5, shown
                                // as 12.
                                val value = BigDecimal(currentDownloadPage).multiply(BigDecimal(100)).divide(BigDecimal(totalPage), 0, RoundingMode.HALF_EVEN)
                                progressBar.progress = value.toInt()
                            }
                        }
                    }
                }
            }

            // A null stage hides every progress widget and the stop button, and leaves only the
            // status text.
            val stage = downloader.stage
            if (stage != null){

                txtDownloadStatus.text = downloader.message
                if (StringUtils.equalsIgnoreCase(stage, Constant.RUNNABLE_STAGE_INITIALIZING)){
                    labelProgressChapter.visibility = View.GONE
                    progressChapter.visibility = View.GONE
                    labelProgressPage.visibility = View.GONE
                    progressPage.visibility = View.GONE
                    progressBarChapter.visibility = View.GONE
                    progressBarPage.visibility = View.GONE
                    btnStop.visibility = View.VISIBLE
                }else if (StringUtils.equalsIgnoreCase(stage, Constant.RUNNABLE_STAGE_STOPPED)){
                    // Clearing the shared downloader makes the loop's check fail after this run,
                    // so refreshing stops and the views keep their last state.
                    Constant.mangaDownloaderRunnable = null
                }else if (StringUtils.equalsIgnoreCase(stage, Constant.RUNNABLE_DOWNLOADING_PAGES)){
                    labelProgressChapter.visibility = View.VISIBLE
                    progressChapter.visibility = View.VISIBLE
                    labelProgressPage.visibility = View.VISIBLE
                    progressPage.visibility = View.VISIBLE
                    progressBarChapter.visibility = View.VISIBLE
                    progressBarPage.visibility = View.VISIBLE
                    btnStop.visibility = View.VISIBLE

                    // Counts chapters from the end of the list: with 10 chapters, indexChapter 9
                    // shows "Chapter #1 of 10" and indexChapter 0 shows "Chapter #10 of 10".
                    progressChapter.text = "Chapter #${(downloader.chapters.size - downloader.indexChapter.get())} of ${downloader.chapters.size} "
                    // currentDownloadPage is treated as zero-based, so page 0 is shown as "Page
                    // #1".
                    progressPage.text = "Page #${(downloader.currentDownloadPage + 1)} of ${downloader.totalPagesInChapter} "

                    if (downloader.chapters.size != 0){
                        // Share of chapters before the current one: with 10 chapters and
                        // indexChapter 6, (10 - 7) × 100 / 10 = 30. indexChapter 9 gives 0. Scale
                        // 0 keeps intValueExact from throwing.
                        val progress = BigDecimal(downloader.chapters.size - (downloader.indexChapter.get() + 1)).multiply(BigDecimal(100)).divide(BigDecimal(downloader.chapters.size), 0, RoundingMode.HALF_EVEN).intValueExact()
                        progressBarChapter.progress = progress
                    }

                    // With a zero page total the page bar is not touched and keeps its previous
                    // value.
                    if (downloader.totalPagesInChapter != 0){
                        // calculateProgressPages must run before progress is read.
                        downloader.calculateProgressPages()
                        progressBarPage.progress = downloader.progress
                    }
                }
            }else{
                labelProgressChapter.visibility = View.GONE
                progressChapter.visibility = View.GONE
                labelProgressPage.visibility = View.GONE
                progressPage.visibility = View.GONE
                progressBarChapter.visibility = View.GONE
                progressBarPage.visibility = View.GONE
                btnStop.visibility = View.GONE
            }
        } catch (e: Exception) {
            // A failed refresh is ignored; the next scheduled refresh retries
        }
    }

    /**
     * Builds the whole screen at once, so the status layout and chapter rows exist before the
     * first refresh runs.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_download_status, container, false)
        initComponent(view)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The view model is scoped to this fragment through ViewModelProvider(this).
        viewModel = ViewModelProvider(this).get(DownloadStatusViewModel::class.java)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The refresh loop updates this view only; a view made again starts it anew.
        Constant.refreshRunnable?.let { Constant.refreshHandler?.removeCallbacks(it) }
    }

    /**
     * Records this screen in Temp.TEMP_LAST_FRAGMENT. A manga held by the running downloader takes
     * precedence over Temp.TEMP_MANGA_DOWNLOAD.
     */
    fun initComponent(view: View){
        Temp.TEMP_LAST_FRAGMENT = Constant.FRAGMENT_DOWNLOAD_STATUS
        containerDownload = view.findViewById(R.id.containerDownload)
        if (Temp.TEMP_MANGA_DOWNLOAD != null) {
            manga = Temp.TEMP_MANGA_DOWNLOAD
        }
        if (Constant.mangaDownloaderRunnable != null) {
            val mangaDownloaderRunnable = Constant.mangaDownloaderRunnable!!
            if (mangaDownloaderRunnable.manga != null){
                manga = mangaDownloaderRunnable.manga
            }

            // Cancels a loop left from an earlier view, so only one refresh loop posts at a time
            // when the screen is rebuilt.
            if (Constant.refreshHandler != null && Constant.refreshRunnable != null){
                Constant.refreshHandler!!.removeCallbacks(Constant.refreshRunnable!!)
            }
            // A new main-looper Handler is stored each time; the runnable below keeps this local
            // instance and calls refreshDownloadStatus on this fragment.
            Constant.refreshHandler = Handler(Looper.getMainLooper()) // Initialize the Handler
            val handler = Constant.refreshHandler
            if (handler != null){
                Constant.refreshRunnable = object : Runnable {
                    override fun run() {
                        // Update the progress bar here
                        refreshDownloadStatus()

                        // Repeat this the same runnable code block again after 5 seconds
                        if (Constant.mangaDownloaderRunnable != null) {
                            // 'this' is referencing the Runnable object
                            handler.postDelayed(this, 5000)
                        }else{
                            // Removes any callback still queued for the stored runnable once the
                            // downloader is gone, which ends the loop.
                            if (Constant.refreshHandler != null && Constant.refreshRunnable != null){
                                Constant.refreshHandler!!.removeCallbacks(Constant.refreshRunnable!!)
                            }
                        }
                    }
                }
                // Posted at once, so the first status shows without waiting the 5-second delay.
                if (Constant.refreshRunnable != null){
                    handler.post(Constant.refreshRunnable!!)
                }
            }
        }

        // Without a manga the container stays empty, layoutDownloadStatus stays null, and refresh
        // and stop have nothing to update.
        if (manga != null){
            // Inflated with no parent, so the row gets its layout params from containerDownload
            // when it is added.
            val viewDownloaded = layoutInflater.inflate(R.layout.downloaded_entry, null)
            generateMangaRunningDownloadEntry(manga!!, viewDownloaded)
            containerDownload.addView(viewDownloaded)

            layoutDownloadStatus = layoutInflater.inflate(R.layout.download_status, null)
            if (layoutDownloadStatus != null){
                val view = layoutDownloadStatus!!
                generateDetailView(manga!!, view)
                containerDownload.addView(view)
            }
        }
    }

    /**
     * Fills the manga card with title and synopsis and hides the delete button and genre row,
     * since this card only shows an ongoing download.
     */
    fun generateMangaRunningDownloadEntry(manga: Manga, downloadedView: View){
        val txtMangaTitle: TextView = downloadedView.findViewById(R.id.txtMangaTitle)
        val txtMangaDescription: TextView = downloadedView.findViewById(R.id.txtMangaDescription)
        val imgDelete: ImageButton = downloadedView.findViewById(R.id.imgDelete)
        val layoutGenre: LinearLayout = downloadedView.findViewById(R.id.layoutGenre)

        txtMangaTitle.text = manga.title
        txtMangaDescription.text = manga.sinopsys
        imgDelete.visibility = View.GONE

        val imageCover: ImageView = downloadedView.findViewById(R.id.imageCover)
        // If no stored cover stream is returned, the layout's default image stays in place.
        val inputStream = this.publicLoadCoverFromStorage(manga.manga_id)
        if (inputStream != null){
            // use closes the stream after decoding; a stream that cannot be decoded yields null,
            // and the default image is kept.
            val drawableImageCover = inputStream.use { Drawable.createFromResourceStream(
                null,
                null, it, null) }

            if (drawableImageCover != null){
                imageCover.setImageDrawable(drawableImageCover)
            }
        }

        layoutGenre.visibility = View.GONE
    }

    /**
     * Adds one row per chapter to layoutDetail and registers it in mapProgressChapter. Each
     * chapter must have a non-null chapter_id; otherwise the !! throws. A null chapter list adds
     * no rows.
     */
    fun generateDetailView(manga: Manga, view: View){
        val layoutDetail: LinearLayout = view.findViewById(R.id.layoutDetail)
        val chapters = manga.chapters
        if (chapters != null){
            for (chapter in chapters){
                val v = layoutInflater.inflate(R.layout.detail_download_entry, null)

                val txtStatus: TextView = v.findViewById(R.id.txtStatus)
                val layoutChapter: LinearLayout = v.findViewById(R.id.layoutChapter)
                val txtChapterTitle: TextView = v.findViewById(R.id.txtChapterTitle)
                val progressBar: ProgressBar = v.findViewById(R.id.progressBar)

                txtChapterTitle.text = chapter.title

                // Every row starts with a spinning bar; refreshDownloadStatus makes it determinate
                // for the current chapter or once its pages are all done.
                progressBar.isIndeterminate = true
                mapProgressChapter[chapter.chapter_id!!] = v
                if (Constant.mangaDownloaderRunnable != null){
                    val mangaDownloaderRunnable = Constant.mangaDownloaderRunnable!!
                    // Fills the status text straight away when the downloader already knows the
                    // chapter's page total, instead of waiting for the first refresh.
                    val downloadStatus = mangaDownloaderRunnable.mapDownload[chapter.chapter_id!!]
                    if (downloadStatus != null && downloadStatus.totalPage != null){
                        txtStatus.text = "${downloadStatus.currentDownloadPage} of ${downloadStatus.totalPage}"
                    }
                }

                layoutDetail.addView(v)
                // Once laid out, narrow the chapter layout to the entry width minus the status area
                v.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
                    override fun onGlobalLayout() {
                        // For example, a 1080 px wide row with a 200 px download_status dimension
                        // gives the chapter layout 880 px. The listener removes itself, so this
                        // runs only on the first layout pass.
                        val barWidth = resources.getDimension(R.dimen.download_status)
                        val margin = v.width - barWidth
                        val layoutParams = layoutChapter.layoutParams
                        layoutParams.width = margin.toInt()
                        layoutChapter.requestLayout()
                        v.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                })
            }
        }
    }

    /**
     * Does nothing unless the status layout exists. It shows a toast, marks the shared downloader
     * as stopped, and clears it before calling terminate, so the refresh loop finds no downloader
     * on its next run.
     */
    fun stopDownload(){
        if (layoutDownloadStatus != null){
            Toast.makeText(requireContext(), "Download stopped", Toast.LENGTH_LONG).show()
            if (Constant.mangaDownloaderRunnable != null){
                val mangaDownloaderRunnable = Constant.mangaDownloaderRunnable!!
                mangaDownloaderRunnable.state = Constant.RUNNABLE_STATE_STOPPED
                Constant.mangaDownloaderRunnable = null
                mangaDownloaderRunnable.terminate()
            }

            // Hides the stop button so the stop cannot be triggered again from this view.
            layoutDownloadStatus!!.findViewById<Button>(R.id.btnStop).visibility = View.GONE

            // Sets every chapter bar to determinate, which freezes it at the progress it last
            // showed.
            for (key in mapProgressChapter.keys){
                val viewChapter = mapProgressChapter[key]
                if (viewChapter != null){
                    val progressBar: ProgressBar = viewChapter.findViewById(R.id.progressBar)
                    progressBar.isIndeterminate = false
                }
            }
            // Also stops the separate download status runnable when one is set.
            if (Constant.downloadStatusRunnable != null){
                Constant.downloadStatusRunnable!!.stop()
            }
        }
    }
}
