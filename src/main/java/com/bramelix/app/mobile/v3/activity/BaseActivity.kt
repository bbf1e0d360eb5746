/*
 * A shared base for the app's activities, covering session checks, REST calls, paging controls,
 * theming, and saving or reading manga covers and pages in a folder the user picked through the
 * Storage Access Framework. Subclasses implement the abstract handlers and navigation hooks.
 * callApi passes each request to ApiUtil with an ActivityHandler tied to this activity and a stage
 * string. The stage string tells the replies apart. Paging state lives in page and lastPage: the
 * button listeners change page, and loadPaging refreshes lastPage from each response. Most storage
 * and theme methods reload the local config from settings preferences on every call, so they
 * always see the current storage path and theme.
 */
package com.bramelix.app.mobile.v3.activity

import android.app.NotificationManager
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.DocumentsContract
import android.view.View
import android.widget.Button
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.drawable.toBitmap
import androidx.documentfile.provider.DocumentFile
import androidx.room.Room

import com.google.android.material.navigation.NavigationView
import com.bramelix.app.mobile.v3.R
import com.bramelix.app.mobile.v3.bean.ApiStorage
import com.bramelix.app.mobile.v3.bean.Chapter
import com.bramelix.app.mobile.v3.bean.Config
import com.bramelix.app.mobile.v3.bean.DataRunnable
import com.bramelix.app.mobile.v3.bean.MangaPageHistory
import com.bramelix.app.mobile.v3.bean.OptimalSize
import com.bramelix.app.mobile.v3.bean.RoomResult
import com.bramelix.app.mobile.v3.bean.request.BaseRequest
import com.bramelix.app.mobile.v3.bean.request.RequestGuestLogin
import com.bramelix.app.mobile.v3.bean.request.RequestMangaPageHistory
import com.bramelix.app.mobile.v3.bean.response.BaseResponse
import com.bramelix.app.mobile.v3.bean.response.Entry
import com.bramelix.app.mobile.v3.bean.response.PagingResponse
import com.bramelix.app.mobile.v3.bean.response.ResponseMangaPageHistory
import com.bramelix.app.mobile.v3.bean.response.ResponseSession
import com.bramelix.app.mobile.v3.dao.BramelixDatabase
import com.bramelix.app.mobile.v3.enums.Theme
import com.bramelix.app.mobile.v3.handler.ActivityHandler
import com.bramelix.app.mobile.v3.util.ApiUtil
import com.bramelix.app.mobile.v3.util.ConfigLoader
import com.bramelix.app.mobile.v3.util.Constant.BUFFER_SIZE
import com.bramelix.app.mobile.v3.util.Constant.CONST_COVER
import com.bramelix.app.mobile.v3.util.Constant.CONST_EXT_JPG
import com.bramelix.app.mobile.v3.util.Constant.DATABASE_NAME
import com.bramelix.app.mobile.v3.util.Constant.ENDPOINT_API_GET_MANGA_PAGE_HISTORIES
import com.bramelix.app.mobile.v3.util.Constant.ENDPOINT_API_GET_SESSION
import com.bramelix.app.mobile.v3.util.Constant.ENDPOINT_API_GUEST_LOGIN
import com.bramelix.app.mobile.v3.util.Constant.ENDPOINT_API_REQUEST_GUEST_CODE
import com.bramelix.app.mobile.v3.util.Constant.ENDPOINT_API_UPDATE_MANGA_PAGE_HISTORIES
import com.bramelix.app.mobile.v3.util.Constant.METHOD_GET
import com.bramelix.app.mobile.v3.util.Constant.METHOD_POST
import com.bramelix.app.mobile.v3.util.Constant.PREF_MODE
import com.bramelix.app.mobile.v3.util.Constant.PREF_SESSION
import com.bramelix.app.mobile.v3.util.Constant.PREF_SETTINGS
import com.bramelix.app.mobile.v3.util.Constant.REQUEST_STAGE_GET_SESSION
import com.bramelix.app.mobile.v3.util.Constant.REQUEST_STAGE_LOGIN_GUEST
import com.bramelix.app.mobile.v3.util.Constant.REQUEST_STAGE_MANGA_PAGE_HISTORY
import com.bramelix.app.mobile.v3.util.Constant.REQUEST_STAGE_REQUEST_GUEST_CODE
import com.bramelix.app.mobile.v3.util.Constant.REQUEST_STAGE_UPDATE_MANGA_PAGE_HISTORY
import com.bramelix.app.mobile.v3.util.Constant.runner
import com.bramelix.app.mobile.v3.util.DatabaseMigration
import com.bramelix.app.mobile.v3.util.MangaPageHistoryUtil
import com.bramelix.app.mobile.v3.util.SessionLoader

import java.io.BufferedInputStream
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.text.ParseException

import org.apache.commons.codec.binary.Base64
import org.apache.commons.lang3.StringUtils

abstract class BaseActivity : AppCompatActivity() {
    /**
     * Fields below are mutable state shared with subclasses; page is zero-based and clamped to
     * 0..lastPage by the paging buttons.
     */
    var loading = false
    var hasMoreData = true
    var page: Int = 0
    var size: Int = 18
    /**
     * Highest page index; it stays 0 until loadPaging copies it from a PagingResponse, so Next
     * cannot move past page 0 before the first response.
     */
    var lastPage: Int = 0
    /**
     * Number of catalog entries that fit in one row, set by countEntryPerRow and used as a divisor
     * by calculateOptimalSize.
     */
    var entryPerRow: Int = 0
    var initViewTree = false

    /**
     * Theme name that applyTheme last applied; null until the first applyTheme call, which only
     * records it.
     */
    var currentTheme: String? = null

    var navView: NavigationView ?= null
    var database: BramelixDatabase?= null

    /**
     * Callbacks that subclasses implement to receive results; the two apiHandler overloads differ
     * only in whether the reply body arrives as text or as a stream.
     */
    abstract fun databaseHandler(roomResult : RoomResult)
    abstract fun runnableHandler(requestStage : String, data : DataRunnable)
    abstract fun apiHandler(requestStage: String, response: String?, apiStorage: ApiStorage?)
    abstract fun apiHandler(requestStage: String, response: InputStream?, apiStorage: ApiStorage?)

    abstract fun loadMoreData()
    abstract fun toFirstPage()
    abstract fun toLastPage()
    abstract fun toNextPage()
    abstract fun toPrevPage()
    abstract fun addPage()
    abstract fun refreshDownloadStatus(stage: String?, message: String?)

    /**
     * Settings preferences and an ActivityHandler built from this activity, the stage and
     * apiStorage go to ApiUtil, so each reply can be matched to the request stage that produced
     * it.
     */
    fun callApi(endPoint : String, method : String, stage : String, session : String?, req : BaseRequest?, apiStorage: ApiStorage?) {
        val pref        = getSharedPreferences(PREF_SETTINGS, PREF_MODE)
        val handler     = ActivityHandler(stage, this, apiStorage)

        ApiUtil().callApi(endPoint, method, stage, session, req, apiStorage, pref, handler)
    }

    /**
     * finish() only schedules the activity to close, so the caller's code after this still runs;
     * false tells the caller that login was required.
     */
    protected fun checkSessionRequireLogin() : Boolean {
        val pref    = getSharedPreferences(PREF_SESSION, PREF_MODE)
        val session = SessionLoader.getSession(pref)
        if (StringUtils.isBlank(session)) {
            val newIntent = Intent(applicationContext, LoginActivity::class.java)
            startActivity(newIntent)
            finish()
            return false
        }
        return true
    }

    /**
     * Picks one of four paths. A stored session is checked against the server. Failing that, a
     * stored guest code is used to log in as guest. Failing that, a new guest code is requested
     * when forceGuest is true. Otherwise the user is sent to LoginActivity.
     */
    protected fun checkSession(forceGuest: Boolean) {
        val sessionPref     = getSharedPreferences(PREF_SESSION, PREF_MODE)
        val session         = SessionLoader.getSession(sessionPref)

        if(!StringUtils.isBlank(session)) {
            callApi(ENDPOINT_API_GET_SESSION, METHOD_GET, REQUEST_STAGE_GET_SESSION, session, null, null)
        } else {
            val guestCode   = SessionLoader.retrieveGuestCode(sessionPref)
            if(!StringUtils.isBlank(guestCode)) {
                // The guest code is written back to the session preferences before the guest login
                // request goes out.
                SessionLoader.storeGuestCode(getSharedPreferences(PREF_SESSION, PREF_MODE), guestCode!!)
                // The second argument is passed to RequestGuestLogin unchanged.
                val req = RequestGuestLogin(guestCode, 22)
                callApi(ENDPOINT_API_GUEST_LOGIN, METHOD_POST, REQUEST_STAGE_LOGIN_GUEST, null, req, null)
            } else {
                if(forceGuest) {
                    callApi(ENDPOINT_API_REQUEST_GUEST_CODE, METHOD_POST, REQUEST_STAGE_REQUEST_GUEST_CODE, null, null, null)
                } else
                    noSession()
            }
        }
    }

    /**
     * Opens LoginActivity and closes this one. finish() only schedules the close, so callers
     * should return right after calling this.
     */
    protected fun noSession() {
        val newIntent = Intent(applicationContext, LoginActivity::class.java)
        startActivity(newIntent)
        finish()
    }

    /**
     * Stores the user and the subscription separately, and each only when present, so a response
     * that lacks one leaves the previously stored value untouched.
     */
    protected fun storeSession(resp: ResponseSession) {
        val currUser = resp.currentUser
        if (currUser != null) {
            SessionLoader.storeUserSession(
                getSharedPreferences(PREF_SESSION, PREF_MODE),
                currUser
            )
        }
        val subscription = resp.subscription
        if (subscription != null) {
            SessionLoader.storeSubscription(
                getSharedPreferences(PREF_SESSION, PREF_MODE),
                subscription
            )
        }
    }

    protected fun showError(resp : BaseResponse, defaultMessage : String?) {
        // Message precedence is the server's status message, then defaultMessage, then the fixed
        // text. A status with a null message keeps the default.
        var message = defaultMessage ?: "Something went wrong"
        if(resp.status != null)
            message = resp.status?.message ?: message
        Toast.makeText(baseContext, message, Toast.LENGTH_LONG).show()
    }

    /**
     * Inflates the paging bar and wires its four buttons. Each listener changes page before it
     * calls its hook, so subclasses read the new page inside toFirstPage, toPrevPage, toNextPage
     * and toLastPage.
     */
    protected fun initPagingComponent() : View {
        val newView         = layoutInflater.inflate(R.layout.fragment_paging, null)

        val btnFirst        = newView.findViewById<Button>(R.id.btnFirst)
        val btnPrev         = newView.findViewById<Button>(R.id.btnPrev)
        val btnNext         = newView.findViewById<Button>(R.id.btnNext)
        val btnLast         = newView.findViewById<Button>(R.id.btnLast)

        btnFirst.setOnClickListener {
            page            = 0
            toFirstPage()
        }
        btnPrev.setOnClickListener {
            // For example, page 0 becomes -1 and is clamped back to 0, so toPrevPage still runs
            // and reloads page 0.
            page            = page - 1
            if(page < 0)
                page        = 0
            toPrevPage()
        }
        btnNext.setOnClickListener {
            // With lastPage 3, pressing Next on page 3 gives 4, which is clamped to 3 before
            // toNextPage runs.
            page            = page + 1
            if(page > lastPage)
                page        = lastPage
            toNextPage()
        }
        btnLast.setOnClickListener {
            page            = lastPage
            toLastPage()
        }
        return newView
    }

    /**
     * The pagingView must be the view returned by initPagingComponent, because the same button ids
     * are looked up here.
     */
    protected fun loadPaging(resp : PagingResponse, pagingView : View) {
        val btnFirst        = pagingView.findViewById<Button>(R.id.btnFirst)
        val btnPrev         = pagingView.findViewById<Button>(R.id.btnPrev)
        val btnNext         = pagingView.findViewById<Button>(R.id.btnNext)
        val btnLast         = pagingView.findViewById<Button>(R.id.btnLast)

        // Buttons are enabled by comparing the current page with the response's lastPage. For
        // example, page 0 of lastPage 3 disables First and Prev and enables Next and Last, and
        // page 3 does the reverse.
        btnFirst.isEnabled  = page > 0
        btnPrev.isEnabled   = page > 0
        btnNext.isEnabled   = page < resp.lastPage
        btnLast.isEnabled   = page < resp.lastPage

        // lastPage is updated only after the buttons are set, so the clamping in the click
        // listeners uses the newest bound.
        lastPage            = resp.lastPage
    }

    /**
     * Decodes the Base64 text to bytes and lets Drawable parse the image; the result is null when
     * the bytes are not a decodable image.
     */
    fun convertContentToDrawable(content: String): Drawable? {
        val source = Base64.decodeBase64(content.toByteArray())
        return Drawable.createFromResourceStream(null, null, ByteArrayInputStream(source), null)
    }

    protected fun loadConfig() : Config {
        return ConfigLoader(getSharedPreferences(PREF_SETTINGS, PREF_MODE), null, applicationContext, null).loadLocalConfig()
    }

    /**
     * Reads <storage root>/<mangaId>/cover.jpg through DocumentFile lookups. It returns null when
     * storage is unset (with a toast), when any folder or file is missing, or when any step
     * throws. The caller owns and must close a returned stream.
     */
    protected fun loadCoverFromStorage(mangaId: Int): InputStream? {
        var coverStream: InputStream? = null
        if(validateStorageConfig()) {
            try {
                val config = ConfigLoader(getSharedPreferences(PREF_SETTINGS, PREF_MODE), null, baseContext, null).loadLocalConfig()
                val storagePath = config.storagePath
                val storageUri = Uri.parse(storagePath)
                // fromTreeUri needs a tree URI, so the storage path is expected to be the folder
                // URI chosen in Settings.
                val root = DocumentFile.fromTreeUri(baseContext, storageUri)
                if (root != null) {
                    val coverDir = root.findFile(mangaId.toString())
                    if (coverDir != null) {
                        val coverFile = coverDir.findFile("${CONST_COVER}.${CONST_EXT_JPG}")
                        if (coverFile != null) {
                            try {
                                coverStream = baseContext.contentResolver.openInputStream(coverFile.uri)
                            } catch (e: Exception) {

                            }
                        }
                    }
                }
            } catch (e : Exception) {

            }
        }
        return coverStream
    }

    /**
     * Creates the manga folder when it is missing, then writes the Base64 cover only when no cover
     * file is already there, so an existing cover is never replaced. Every exception is swallowed,
     * so a failed write just leaves no cover.
     */
    fun storeCoverIntoStorage(mangaId: Int?, ct : String) {
        try {
            val config = ConfigLoader(getSharedPreferences(PREF_SETTINGS, PREF_MODE), null, baseContext, null).loadLocalConfig()
            val storagePath = config.storagePath
            val storageUri = Uri.parse(storagePath)
            val root = DocumentFile.fromTreeUri(baseContext, storageUri)
            if(root != null) {
                // A null mangaId becomes the folder name "null" through toString().
                var coverDir = root.findFile(mangaId.toString())
                if(coverDir == null) {
                    coverDir = root.createDirectory(mangaId.toString())
                }
                if (coverDir != null) {
                    if(coverDir.exists()) {
                        val coverFile = coverDir.findFile("${CONST_COVER}.${CONST_EXT_JPG}")
                        if(coverFile != null) {
                            if(!coverFile.exists())
                                writeFile(coverDir, "${CONST_COVER}.${CONST_EXT_JPG}", ct)
                        } else {
                            writeFile(coverDir, "${CONST_COVER}.${CONST_EXT_JPG}", ct)
                        }
                    }
                }
            }
        } catch (e : Exception) {

        }
    }

    /**
     * Builds the page's document URI straight from the tree's root document id plus
     * mangaId/chapterId/pageId.jpg, instead of walking folders with findFile, which lists every
     * child. This works only when the provider's document ids follow the folder path.
     */
    @Throws(FileNotFoundException::class)
    protected fun loadPageFromStorage(mangaId: Int, chapterId: Int, pageId : Int) : InputStream? {
        var pageStream: InputStream? = null
        if(validateStorageConfig()) {
            val config = ConfigLoader(getSharedPreferences(PREF_SETTINGS, PREF_MODE), null, applicationContext, null).loadLocalConfig()
            val baseUri = Uri.parse(config.storagePath)
            val rootId = DocumentsContract.getTreeDocumentId(baseUri)
            val uri = DocumentsContract.buildDocumentUriUsingTree(
                baseUri,
                "${rootId}/${mangaId}/${chapterId}/$pageId.${CONST_EXT_JPG}"
            )
            val single = DocumentFile.fromSingleUri(applicationContext, uri)
            if (single != null) {
                if (single.exists()) {
                    // The returned stream belongs to the caller. It is null when storage is unset
                    // or the page file does not exist, and a FileNotFoundException from the
                    // resolver is passed up.
                    pageStream = applicationContext.contentResolver.openInputStream(single.uri)
                }
            }
        }
        return pageStream
    }

    /**
     * Creates a new file with MIME type image/jpg, then writes the decoded Base64 bytes through a
     * file descriptor opened in write mode. When createFile or openFileDescriptor returns null,
     * nothing is written and no error is raised.
     */
    @Throws(IOException::class)
    fun writeFile(dir : DocumentFile, fileName : String, ct: String) {
        val newFile         = dir.createFile("image/${CONST_EXT_JPG}", fileName)
        newFile?.also { file ->
            baseContext.contentResolver.openFileDescriptor(file.uri, "w")?.use {
                FileOutputStream(it.fileDescriptor).use { stream ->
                    val decoded = Base64.decodeBase64(ct.toByteArray())
                    stream.write(decoded)
                    stream.flush()
                }
            }
        }
    }

    /**
     * Same as the String overload but writes the raw bytes unchanged.
     */
    @Throws(IOException::class)
    fun writeFile(dir : DocumentFile, fileName : String, ct: ByteArray) {
        val newFile         = dir.createFile("image/${CONST_EXT_JPG}", fileName)
        newFile?.also { file ->
            baseContext.contentResolver.openFileDescriptor(file.uri, "w")?.use {
                FileOutputStream(it.fileDescriptor).use { stream ->
                    stream.write(ct)
                    stream.flush()
                }
            }
        }
    }

    /**
     * Applies the configured theme's style to the current Theme and repaints the navigation drawer
     * to match. Any value other than DARK or LIGHT gets the light look, and a null theme changes
     * nothing.
     */
    fun applyTheme() {
        val config = ConfigLoader(getSharedPreferences(PREF_SETTINGS, PREF_MODE), null, applicationContext, null).loadLocalConfig()
        val theme = config.theme
        if(theme != null) {
            if (StringUtils.equalsIgnoreCase(theme, Theme.DARK.name)) {
                getTheme().applyStyle(R.style.Theme_Bramelix_Dark, true)
                // navView may still be null if the subclass has not assigned it yet. In that case
                // only the style is applied.
                navView?.also { navView ->
                    navView.background = getDrawable(R.drawable.navigation_bg_night)
                    navView.getHeaderView(0)?.also { headerView ->
                        headerView.background = getDrawable(R.drawable.side_nav_bar_night)
                    }
                }
            } else if (StringUtils.equalsIgnoreCase(theme, Theme.LIGHT.name)) {
                getTheme().applyStyle(R.style.Theme_Bramelix_Light, true)
                navView?.also { navView ->
                    navView.background = getDrawable(R.drawable.navigation_bg)
                    navView.getHeaderView(0)?.also { headerView ->
                        headerView.background = getDrawable(R.drawable.side_nav_bar)
                    }
                }
            } else {
                getTheme().applyStyle(R.style.Theme_Bramelix_Light, true)
                navView?.also { navView ->
                    navView.background = getDrawable(R.drawable.navigation_bg)
                    navView.getHeaderView(0)?.also { headerView ->
                        headerView.background = getDrawable(R.drawable.side_nav_bar)
                    }
                }
            }
            // The first call only records the theme. A later call with a different theme records
            // it and calls recreate(), which builds a new activity instance whose currentTheme
            // starts null again, so the new instance does not recreate in a loop.
            currentTheme?.also { ct ->
                if(ct != theme) {
                    currentTheme = theme
                    recreate()
                }
            } ?: run {
                currentTheme = theme
            }
        }
    }

    /**
     * Hands the runnable to the shared runner executor and returns at once; any result must come
     * back through the runnable itself.
     */
    fun callDatabase(runnable: Runnable) {
        runner.execute(runnable)
    }

    /**
     * Room applies the 4→5 migration when it is needed. For any other version change without a
     * migration path, fallbackToDestructiveMigration drops and rebuilds the tables, losing stored
     * data.
     */
    fun createDatabase(): BramelixDatabase = Room.databaseBuilder(
        applicationContext,
        BramelixDatabase::class.java,
        DATABASE_NAME
    ).addMigrations(DatabaseMigration.MIGRATION_4_5)
        .fallbackToDestructiveMigration()
        .build()

    /**
     * Public entry to the protected page loader so that code outside the subclass, such as
     * adapters holding this activity, can read stored pages.
     */
    @Throws(FileNotFoundException::class)
    fun publicGetPageFromStorage(mangaId: Int, chapterId: Int, pageId: Int) : InputStream? = loadPageFromStorage(mangaId, chapterId, pageId)

    /**
     * Overload without arguments that resolves the configured theme to a style id and passes it to
     * the framework setTheme. An unknown or null theme leaves the manifest theme in place. As with
     * any setTheme call, it only affects views inflated afterwards.
     */
    fun setTheme() {
        val config = ConfigLoader(getSharedPreferences(PREF_SETTINGS, PREF_MODE), null, applicationContext, null).loadLocalConfig()
        config.theme?.also { theme ->
            if (StringUtils.equalsIgnoreCase(theme, Theme.DARK.name)) {
                super.setTheme(R.style.Theme_Bramelix_Dark)
            } else if (StringUtils.equalsIgnoreCase(theme, Theme.LIGHT.name)) {
                super.setTheme(R.style.Theme_Bramelix_Light)
            }
        }
    }

    fun isNightMode(): Boolean {
        val config = ConfigLoader(getSharedPreferences(PREF_SETTINGS, PREF_MODE), null, applicationContext, null).loadLocalConfig()
        // The return inside the inline also lambda exits isNightMode itself, so the final false is
        // reached only when no theme is configured.
        config.theme?.also { theme ->
            return StringUtils.equalsIgnoreCase(theme, Theme.DARK.name)
        }
        return false
    }

    protected fun loadErrorActivity() {
        val newIntent = Intent(baseContext, ErrorActivity::class.java)
        startActivity(newIntent)
        finish()
    }

    /**
     * Computes entries per row as layout width divided by cover width plus padding on both sides,
     * truncated to an integer. For example, 1080 px with a 120 px cover and 8 px padding gives
     * 1080 / 136 = 7.94, so 7 entries.
     */
    protected fun countEntryPerRow(layoutWidth: Int) {
        val cWidth              = (resources.getDimension(R.dimen.manga_cover_width) + (resources.getDimension(
            R.dimen.padding_catalog_entry
        ) * 2))
        val division            = (layoutWidth / cWidth)
        entryPerRow             = division.toInt()
    }

    /**
     * Width is the layout width divided among entryPerRow columns (integer division) minus four
     * paddings, and height is the fixed cover height. For example, 1080 / 7 = 154 minus 4 × 8
     * gives 122. countEntryPerRow must have run first, because an entryPerRow of 0 makes the
     * division throw.
     */
    protected fun calculateOptimalSize(layoutWidth: Int, drw: Drawable): OptimalSize {
        val bitmap              = drw.toBitmap()
        val bWidth              = bitmap.width
        val bHeight             = bitmap.height
        val height              = resources.getDimension(R.dimen.manga_cover_height)
        val width               = (layoutWidth / entryPerRow) - (resources.getDimension(R.dimen.padding_catalog_entry) * 4)
        return OptimalSize(width, height)
    }

    /**
     * Sets the title on both the platform and the support action bar, because which one exists
     * depends on the activity's theme; a missing bar is skipped.
     */
    fun setActivityTitle(title: String) {
        actionBar?.also {
            it.setTitle(title)
        }
        supportActionBar?.also {
            it.setTitle(title)
        }
    }

    /**
     * Returns false, with a toast, when the storage path is unset or loading the config throws.
     */
    fun validateStorageConfig() : Boolean {
        var result = true
        try {
            val config = ConfigLoader(getSharedPreferences(PREF_SETTINGS, PREF_MODE), null, baseContext, null).loadLocalConfig()
            if(StringUtils.isBlank(config.storagePath)) {
                result = false
                Toast.makeText(baseContext, "Storage path is undefined, please define first on menu Settings", Toast.LENGTH_LONG).show()
            }
        } catch (e : Exception) {
            Toast.makeText(baseContext, "Storage path is undefined, please define first on menu Settings", Toast.LENGTH_LONG).show()
            result = false
        }
        return result
    }

    fun isAutoDownload() : Boolean {
        val config = ConfigLoader(getSharedPreferences(PREF_SETTINGS, PREF_MODE), null, applicationContext, null).loadLocalConfig()
        return config.autoDownload
    }

    /**
     * Requests the saved reading positions. The adult filter setting is put into the endpoint as 1
     * or 0 through String.format.
     */
    protected fun callMangaPageHistory() {
        val session = SessionLoader.getSession(getSharedPreferences(PREF_SESSION, PREF_MODE))
        val config = ConfigLoader(getSharedPreferences(PREF_SETTINGS, PREF_MODE), null, baseContext, null).loadLocalConfig()
        val endpoint = String.format(ENDPOINT_API_GET_MANGA_PAGE_HISTORIES, if(config.adultFilter) 1 else 0)
        callApi(endpoint, METHOD_GET, REQUEST_STAGE_MANGA_PAGE_HISTORY, session, null, null)
    }

    /**
     * Sends every history held in MangaPageHistoryUtil.map. Keys whose history lookup returns null
     * are skipped, and an empty list is still posted.
     */
    protected fun callUpdateMangaPageHistory() {
        val session = SessionLoader.getSession(getSharedPreferences(PREF_SESSION, PREF_MODE))
        val pageHistories = arrayListOf<MangaPageHistory>()

        for(k in MangaPageHistoryUtil.map.keys) {
            val history = MangaPageHistoryUtil.getHistory(k)
            if(history != null)
                pageHistories.add(history)
        }

        val req = RequestMangaPageHistory(pageHistories)
        callApi(ENDPOINT_API_UPDATE_MANGA_PAGE_HISTORIES, METHOD_POST, REQUEST_STAGE_UPDATE_MANGA_PAGE_HISTORY, session, req, null)
    }

    @Throws(ParseException::class)
    open fun storeMangaPageHistory(resp: ResponseMangaPageHistory) {
        val histories = resp.data
        MangaPageHistoryUtil.storeRemoteHistories(histories, getSharedPreferences(PREF_SESSION, PREF_MODE))
        MangaPageHistoryUtil.writeHistoryToSession(getSharedPreferences(PREF_SESSION, PREF_MODE))
    }

    /**
     * Joins the genre titles with ", ". For example, Action and Comedy give "Action, Comedy", and
     * an empty list gives "".
     */
    protected fun generateGenre(genres: MutableList<Entry>): String {
        val sb = StringBuilder()
        for(g in genres) {
            if(sb.isNotEmpty())
                sb.append(", ")
            sb.append(g.title)
        }
        return sb.toString()
    }

    /**
     * Uses the same direct document URI as loadPageFromStorage. It returns true only when the
     * entry exists and is a regular file, and false when storage is unset (which also shows the
     * toast).
     */
    fun checkPageExists(mangaId : Int, chapterId : Int, pageId: Int): Boolean {
        if (validateStorageConfig()) {
            val config = ConfigLoader(
                getSharedPreferences(PREF_SETTINGS, PREF_MODE),
                null,
                baseContext,
                null
            ).loadLocalConfig()
            val baseUri = Uri.parse(config.storagePath)
            val rootId = DocumentsContract.getTreeDocumentId(baseUri)
            val uri = DocumentsContract.buildDocumentUriUsingTree(
                baseUri,
                "${rootId}/${mangaId}/${chapterId}/$pageId.${CONST_EXT_JPG}"
            )
            val single = DocumentFile.fromSingleUri(baseContext, uri)
            if (single != null) {
                if (single.exists() && single.isFile) {
                    return true
                }
            }
        }
        return false
    }

    @Throws(IOException::class)
    fun storePageIntoStorage(mangaId: Int?, chapterId : Int, pageId: Int, ct: ByteArray) {
        if(validateStorageConfig()) {
            val config =
                ConfigLoader(
                    getSharedPreferences(
                        PREF_SETTINGS,
                        PREF_MODE
                    ), null, baseContext, null
                ).loadLocalConfig()
            val storagePath = config.storagePath
            val storageUri = Uri.parse(storagePath)
            val root = DocumentFile.fromTreeUri(baseContext, storageUri)
            if(root != null) {
                val mangaDir = root.findFile(mangaId.toString())
                if(mangaDir != null) {
                    var chapterDir = mangaDir.findFile(chapterId.toString())
                    if(chapterDir == null)
                        chapterDir = mangaDir.createDirectory(chapterId.toString())
                    if(chapterDir != null) {
                        val pageFile = chapterDir.findFile("${pageId}.${CONST_EXT_JPG}")
                        if (pageFile != null) {
                            // An entry with the page name that is not a regular file does not
                            // block the write; the provider then gets a second entry with the same
                            // name.
                            if (!pageFile.isFile)
                                writeFile(chapterDir, "${pageId}.${CONST_EXT_JPG}", ct)
                        } else {
                            writeFile(chapterDir, "${pageId}.${CONST_EXT_JPG}", ct)
                        }
                    }
                }
            }
        }
    }

    @Throws(IOException::class)
    fun storePageIntoStorage(mangaId: Int?, chapterId : Int, pageId: Int, ct: InputStream) {
        if(mangaId == null)
            return

        // Pages already on storage are not written again
        if(checkPageExists(mangaId, chapterId, pageId))
            return

        // The stream is read to its end but not closed here; closing it stays with the caller.
        val bufferedStream = BufferedInputStream(ct)
        val readToEnd = { inS: InputStream ->
            var totalInputStream = ByteArrayOutputStream()
            var data = ByteArray(BUFFER_SIZE)
            var readSize = inS.read(data)
            while (readSize != -1) {
                // Only the first readSize bytes of each buffer are copied, so a short final read
                // adds no stale bytes.
                totalInputStream.write(data, 0, readSize)
                data = ByteArray(BUFFER_SIZE)
                readSize = inS.read(data)
            }
            totalInputStream
        }

        val byteStream = readToEnd(bufferedStream).toByteArray()

        storePageIntoStorage(mangaId, chapterId, pageId, byteStream)
    }

    /**
     * Makes sure <root>/<mangaId>/<chapter_id> exists. The chapter folder is created only under an
     * existing manga folder, and an existing chapter folder is left alone.
     */
    fun createChapterDir(chapter: Chapter, mangaId: Int) {
        if(validateStorageConfig()) {
            val config = ConfigLoader(getSharedPreferences(PREF_SETTINGS, PREF_MODE), null, baseContext, null).loadLocalConfig()
            val storagePath = config.storagePath
            val storageUri = Uri.parse(storagePath)
            val root = DocumentFile.fromTreeUri(baseContext, storageUri)
            if(root != null) {
                val mangaDir = root.findFile(mangaId.toString())
                if(mangaDir != null) {
                    val chapterDir = mangaDir.findFile(chapter.chapter_id.toString())
                    chapterDir?.let {
                        // The else Unit branch gives let a non-null result when the folder exists,
                        // so the elvis run block does not create it a second time.
                        if(!it.exists())
                            mangaDir.createDirectory(chapter.chapter_id.toString())
                        else
                            Unit
                    } ?: run {
                        mangaDir.createDirectory(chapter.chapter_id.toString())
                    }
                }
            }
        }
    }

    /**
     * Casts the system notification service; the cast fails only if the platform returns another
     * type.
     */
    fun getNotificationManager() : NotificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
}
