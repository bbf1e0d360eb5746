/*
 * Serves as the base for fragments that call the API, drive a four-button paging bar and keep
 * downloaded content on the device. Downloaded covers and pages go into a Storage Access Framework
 * tree whose URI is re-read from the local config on every call. The layout is tree/mangaId/cover
 * and tree/mangaId/chapterId/pageId. Genre images live under the app's private files directory,
 * and genre rows go in Room through GenreDao. Subclasses receive results through the abstract
 * handler and navigation hooks. Call order matters: initPagingComponent before loadPaging,
 * countEntryPerRow before calculateOptimalSize, and set database before deleteMangaFromStorage.
 */
package com.bramelix.app.mobile.v3.activity.ui

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.provider.DocumentsContract
import android.view.View
import android.widget.Button
import android.widget.Toast

import androidx.core.graphics.drawable.toBitmap
import androidx.documentfile.provider.DocumentFile
import androidx.fragment.app.Fragment
import androidx.room.Room

import com.google.android.gms.ads.AdView
import com.bramelix.app.mobile.v3.R
import com.bramelix.app.mobile.v3.activity.BaseActivity
import com.bramelix.app.mobile.v3.activity.LoginActivity
import com.bramelix.app.mobile.v3.bean.ApiStorage
import com.bramelix.app.mobile.v3.bean.Category
import com.bramelix.app.mobile.v3.bean.Chapter
import com.bramelix.app.mobile.v3.bean.Config
import com.bramelix.app.mobile.v3.bean.DataRunnable
import com.bramelix.app.mobile.v3.bean.OptimalSize
import com.bramelix.app.mobile.v3.bean.RoomResult
import com.bramelix.app.mobile.v3.bean.request.BaseRequest
import com.bramelix.app.mobile.v3.bean.response.BaseResponse
import com.bramelix.app.mobile.v3.bean.response.Entry
import com.bramelix.app.mobile.v3.bean.response.PagingResponse
import com.bramelix.app.mobile.v3.dao.GenreDao
import com.bramelix.app.mobile.v3.dao.BramelixDatabase
import com.bramelix.app.mobile.v3.handler.FragmentHandler
import com.bramelix.app.mobile.v3.runnable.handler.GetDownloadMangaHandler
import com.bramelix.app.mobile.v3.model.GenreModel
import com.bramelix.app.mobile.v3.runnable.AdsBannerRunnable
import com.bramelix.app.mobile.v3.runnable.DeleteDownloadedMangaRunnable
import com.bramelix.app.mobile.v3.util.ApiUtil
import com.bramelix.app.mobile.v3.util.ConfigLoader
import com.bramelix.app.mobile.v3.util.Constant
import com.bramelix.app.mobile.v3.util.DatabaseMigration

import java.io.BufferedInputStream
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

import org.apache.commons.codec.binary.Base64

abstract class BaseFragment : Fragment() {
    /**
     * Zero-based page index; the paging buttons keep it within 0..lastPage before calling the
     * navigation hooks.
     */
    var page = 0
    var minPage = 0
    var maxPage = 0
    var isNextPage = true
    var start = 0
    var size = 18
    /**
     * Highest page index, copied from the last PagingResponse by loadPaging; the Next and Last
     * listeners clamp page to it.
     */
    var lastPage = 0
    /**
     * Set by countEntryPerRow and zero until then; calculateOptimalSize divides by it, so an
     * integer division by zero throws ArithmeticException if it is still zero.
     */
    var entryPerRow = 0
    var optimalMangaCoverWidth = 0F
    var loading = false
    var hasMoreData = true
    /**
     * Stays null until a subclass assigns it, for example from createDatabase;
     * deleteMangaFromStorage does nothing while it is null.
     */
    var database: BramelixDatabase? = null
    /**
     * When set, currentActivity uses this instead of the fragment's attached activity; hostContext
     * plays the same role for currentContext.
     */
    var hostActivity: Activity? = null
    var hostContext: Context? = null

    /**
     * hostActivity when set, else requireActivity(), which throws IllegalStateException when the
     * fragment is not attached rather than returning null.
     */
    fun currentActivity(): Activity? = if (hostActivity == null) requireActivity() else hostActivity
    /**
     * hostContext when set, else requireContext(), which throws when the fragment is not attached.
     */
    fun currentContext(): Context? = if (hostContext == null) requireContext() else hostContext
    /**
     * Reads the settings preferences and builds a FragmentHandler that carries the stage, this
     * fragment and apiStorage, then hands all of them to ApiUtil with the request.
     */
    fun callApi(endPoint: String, method: String, stage: String, session: String?, req: BaseRequest?,
                apiStorage: ApiStorage?) {
        val activity = currentActivity() ?: return
        val sharedPreference = activity.getSharedPreferences(Constant.PREF_SETTINGS, Constant.PREF_MODE)
        val handler = FragmentHandler(stage, this, apiStorage)
        ApiUtil().callApi(endPoint, method, stage, session, req, apiStorage, sharedPreference, handler)
    }

    /**
     * The message comes from the response status message first, then defaultMessage, then the
     * literal "error". For example, a null status message and a null default give a toast reading
     * "error".
     */
    protected fun showError(resp: BaseResponse, defaultMessage: String?) {
        var msgNonNull = "error"
        if (defaultMessage != null) msgNonNull = defaultMessage
        val errorMessage = if (resp.status?.message != null) resp.status?.message else msgNonNull
        Toast.makeText(currentContext(), errorMessage, Toast.LENGTH_LONG).show()
    }

    /**
     * The layout is inflated with no parent, so the caller must add the returned view to its
     * hierarchy. Each listener updates page before calling its hook, so subclasses read the new
     * index. For example, Prev on page 0 computes -1, clamps back to 0 and still calls toPrevPage.
     */
    protected fun initPagingComponent(): View {
        val pagingView = layoutInflater.inflate(R.layout.fragment_paging, null)
        val btnFirst = pagingView.findViewById<Button>(R.id.btnFirst)
        val btnPrev = pagingView.findViewById<Button>(R.id.btnPrev)
        val btnNext = pagingView.findViewById<Button>(R.id.btnNext)
        val btnLast = pagingView.findViewById<Button>(R.id.btnLast)
        btnFirst.setOnClickListener { page = 0; toFirstPage() }
        btnPrev.setOnClickListener { if (--page < 0) page = 0; toPrevPage() }
        btnNext.setOnClickListener { if (++page > lastPage) page = lastPage; toNextPage() }
        btnLast.setOnClickListener { page = lastPage; toLastPage() }
        return pagingView
    }

    /**
     * Buttons are enabled from the response's lastPage before the field is updated. For example,
     * page 2 with resp.lastPage 2 enables First and Prev and disables Next and Last. Page 0 with
     * lastPage 0 disables all four.
     */
    protected fun loadPaging(resp: PagingResponse, pagingView: View) {
        val btnFirst = pagingView.findViewById<Button>(R.id.btnFirst)
        val btnPrev = pagingView.findViewById<Button>(R.id.btnPrev)
        val btnNext = pagingView.findViewById<Button>(R.id.btnNext)
        val btnLast = pagingView.findViewById<Button>(R.id.btnLast)
        btnFirst.isEnabled = page > 0
        btnPrev.isEnabled = page > 0
        btnNext.isEnabled = page < resp.lastPage
        btnLast.isEnabled = page < resp.lastPage
        lastPage = resp.lastPage
    }

    /**
     * The content is Base64 text; it is decoded to bytes, which are then parsed as an image stream
     * with no resources or density information.
     */
    fun convertContentToDrawable(content: String): Drawable {
        val encodedBytes = Base64.decodeBase64(content.toByteArray())
        return Drawable.createFromResourceStream(null, null, ByteArrayInputStream(encodedBytes), null)
    }

    /**
     * Uses requireActivity and requireContext directly, ignoring hostActivity and hostContext, so
     * it throws when the fragment is detached.
     */
    protected fun loadConfig(): Config {
        val activity = requireActivity()
        val sharedPreferences = activity.getSharedPreferences(Constant.PREF_SETTINGS, Constant.PREF_MODE)
        val configLoader = ConfigLoader(sharedPreferences, null, requireContext(), null)
        return configLoader.loadLocalConfig()
    }

    /**
     * Walks tree, then the mangaId directory, then the cover file. A missing level or any
     * exception yields null. A returned stream is owned and closed by the caller.
     */
    protected fun loadCoverFromStorage(mangaId: Int): InputStream? {
        if (!validateStorageConfig()) return null
        val activity = currentActivity() ?: return null
        val ctx = currentContext() ?: return null
        try {
            val sharedPreferences = activity.getSharedPreferences(Constant.PREF_SETTINGS, Constant.PREF_MODE)
            val configLoader = ConfigLoader(sharedPreferences, null, ctx, null)
            val appConfig = configLoader.loadLocalConfig()
            val tree: Uri = Uri.parse(appConfig.storagePath)
            val tdp = DocumentFile.fromTreeUri(ctx, tree) ?: return null
            val mangaFile = tdp.findFile(mangaId.toString()) ?: return null
            val fdp = mangaFile.findFile(Constant.CONST_COVER + "." + Constant.CONST_EXT_JPG) ?: return null
            return try {
                ctx.contentResolver.openInputStream(fdp.uri)
            } catch (e: Exception) {
                null
            }
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * The text is Base64-decoded before writing. If the provider cannot create the document,
     * createFile returns null and nothing is written. Both the descriptor and the output stream
     * are closed by use blocks.
     */
    fun writeFile(dir: DocumentFile, fileName: String, ct: String) {
        val ctx = currentContext() ?: return
        val f = dir.createFile("image/" + Constant.CONST_EXT_JPG, fileName)
        if (f != null) {
            val pfd = ctx.contentResolver.openFileDescriptor(f.uri, "w")
            pfd?.use {
                FileOutputStream(pfd.fileDescriptor).use { fileOutputStream ->
                    val content = Base64.decodeBase64(ct.toByteArray())
                    fileOutputStream.write(content)
                    fileOutputStream.flush()
                }
            }
        }
    }

    /**
     * Same as the String overload, but the bytes are written exactly as given, with no decoding.
     */
    @Throws(IOException::class)
    fun writeFile(dir: DocumentFile, fileName: String, ct: ByteArray) {
        val ctx = currentContext() ?: return
        val f = dir.createFile("image/" + Constant.CONST_EXT_JPG, fileName)
        if (f != null) {
            val pfd = ctx.contentResolver.openFileDescriptor(f.uri, "w")
            pfd?.use {
                FileOutputStream(pfd.fileDescriptor).use { fileOutputStream ->
                    fileOutputStream.write(ct)
                    fileOutputStream.flush()
                }
            }
        }
    }

    /**
     * Creates the mangaId directory when it is missing. The cover is written only when findFile
     * does not find it, so an existing cover is never overwritten. The directory must exist after
     * lookup or creation, or nothing is written.
     */
    fun storeCoverIntoStorage(mangaId: Int?, ct: String) {
        val activity = currentActivity() ?: return
        val ctx = currentContext() ?: return
        val sharedPreferences = activity.getSharedPreferences(Constant.PREF_SETTINGS, Constant.PREF_MODE)
        val configLoader = ConfigLoader(sharedPreferences, null, ctx, null)
        val appConfig = configLoader.loadLocalConfig()
        val tree: Uri = Uri.parse(appConfig.storagePath)
        val treeDocumentId = DocumentsContract.getTreeDocumentId(tree)
        val tdp = DocumentFile.fromTreeUri(ctx, tree) ?: return
        var mangaDir: DocumentFile? = tdp.findFile(mangaId.toString())
        if (mangaDir == null) mangaDir = tdp.createDirectory(mangaId.toString())
        if (mangaDir != null && mangaDir.exists()) {
            val cover = Constant.CONST_COVER + "." + Constant.CONST_EXT_JPG
            val f = mangaDir.findFile(cover)
            if (f == null) writeFile(mangaDir, cover, ct)
            else if (!f.exists()) writeFile(mangaDir, cover, ct)
        }
    }

    /**
     * Builds the page URI directly from the tree document id instead of listing each directory
     * with findFile. For example, with tree id T, manga 12, chapter 34 and page 5, the document id
     * is "T/12/34/5." plus the extension constant. A missing document gives null; the caller
     * closes the stream.
     */
    @Throws(FileNotFoundException::class)
    protected fun loadPageFromStorage(mangaId: Int, chapterId: Int, pageId: Int): InputStream? {
        if (!validateStorageConfig()) return null
        val activity = currentActivity() ?: return null
        val ctx = currentContext() ?: return null
        val sharedPreferences = activity.getSharedPreferences(Constant.PREF_SETTINGS, Constant.PREF_MODE)
        val configLoader = ConfigLoader(sharedPreferences, null, ctx, null)
        val appConfig = configLoader.loadLocalConfig()
        val tree: Uri = Uri.parse(appConfig.storagePath)
        val treeDocumentId = DocumentsContract.getTreeDocumentId(tree)
        val uri = DocumentsContract.buildDocumentUriUsingTree(tree, treeDocumentId + "/" + mangaId + "/" + chapterId + "/" + pageId + "." + Constant.CONST_EXT_JPG)
        val fdp = DocumentFile.fromSingleUri(ctx, uri) ?: return null
        if (fdp.exists()) return ctx.contentResolver.openInputStream(fdp.uri)
        return null
    }

    /**
     * Resolves the same direct URI as loadPageFromStorage. It returns true only when the document
     * exists and is a regular file, not a directory.
     */
    fun checkPageExists(mangaId: Int, chapterId: Int, pageId: Int): Boolean {
        if (!validateStorageConfig()) return false
        val activity = currentActivity() ?: return false
        val ctx = currentContext() ?: return false
        val sharedPreferences = activity.getSharedPreferences(Constant.PREF_SETTINGS, Constant.PREF_MODE)
        val configLoader = ConfigLoader(sharedPreferences, null, ctx, null)
        val appConfig = configLoader.loadLocalConfig()
        val tree: Uri = Uri.parse(appConfig.storagePath)
        val treeDocumentId = DocumentsContract.getTreeDocumentId(tree)
        val uri = DocumentsContract.buildDocumentUriUsingTree(tree, treeDocumentId + "/" + mangaId + "/" + chapterId + "/" + pageId + "." + Constant.CONST_EXT_JPG)
        val fdp = DocumentFile.fromSingleUri(activity, uri) ?: return false
        return fdp.exists() && fdp.isFile
    }

    /**
     * Buffers the whole stream into memory in BUFFER_SIZE chunks, then delegates to the ByteArray
     * overload. The input stream is not closed here; the caller keeps ownership.
     */
    @Throws(IOException::class)
    fun storePageIntoStorage(mangaId: Int?, chapterId: Int, pageId: Int, ct: InputStream) {
        val bufferedInputStream = BufferedInputStream(ct)
        val baos = ByteArrayOutputStream()
        var arrayBuffer = ByteArray(Constant.BUFFER_SIZE)
        var n = bufferedInputStream.read(arrayBuffer)
        while (n != -1) {
            baos.write(arrayBuffer, 0, n)
            arrayBuffer = ByteArray(Constant.BUFFER_SIZE)
            n = bufferedInputStream.read(arrayBuffer)
        }
        val data = baos.toByteArray()
        storePageIntoStorage(mangaId, chapterId, pageId, data)
    }

    /**
     * Requires both the mangaId and chapterId directories to exist already, since neither is
     * created here; createChapterDir and storeCoverIntoStorage create them. An existing file with
     * the page name is left untouched. A non-file entry with that name leads to writeFile creating
     * a new document.
     */
    fun storePageIntoStorage(mangaId: Int?, chapterId: Int, pageId: Int, ct: String) {
        if (!validateStorageConfig()) return
        val activity = currentActivity() ?: return
        val ctx = currentContext() ?: return
        val sharedPreferences = activity.getSharedPreferences(Constant.PREF_SETTINGS, Constant.PREF_MODE)
        val configLoader = ConfigLoader(sharedPreferences, null, ctx, null)
        val appConfig = configLoader.loadLocalConfig()
        val tree: Uri = Uri.parse(appConfig.storagePath)
        val tdp = DocumentFile.fromTreeUri(ctx, tree) ?: return
        val mangaDir: DocumentFile? = tdp.findFile(mangaId.toString())
        if (mangaDir != null) {
            val chapterDir: DocumentFile? = mangaDir.findFile(chapterId.toString())
            if (chapterDir != null) {
                val pageFileName = pageId.toString() + "." + Constant.CONST_EXT_JPG
                val f = chapterDir.findFile(pageFileName)
                if (f != null) {
                    if (f.isFile) return
                    else writeFile(chapterDir, pageFileName, ct)
                } else {
                    writeFile(chapterDir, pageFileName, ct)
                }
            }
        }
    }

    /**
     * Follows the same directory and skip rules as the String overload but writes raw bytes; this
     * is the target of the InputStream overload.
     */
    @Throws(IOException::class)
    fun storePageIntoStorage(mangaId: Int?, chapterId: Int, pageId: Int, ct: ByteArray) {
        if (!validateStorageConfig()) return
        val activity = currentActivity() ?: return
        val ctx = currentContext() ?: return
        val sharedPreferences = activity.getSharedPreferences(Constant.PREF_SETTINGS, Constant.PREF_MODE)
        val configLoader = ConfigLoader(sharedPreferences, null, ctx, null)
        val appConfig = configLoader.loadLocalConfig()
        val tree: Uri = Uri.parse(appConfig.storagePath)
        val tdp = DocumentFile.fromTreeUri(ctx, tree) ?: return
        val mangaDir = tdp.findFile(mangaId.toString())
        if (mangaDir != null) {
            val chapterDir = mangaDir.findFile(chapterId.toString())
            if (chapterDir != null) {
                val pageFileName = pageId.toString() + "." + Constant.CONST_EXT_JPG
                val f = chapterDir.findFile(pageFileName)
                if (f != null) {
                    if (f.isFile) return
                    else writeFile(chapterDir, pageFileName, ct)
                } else {
                    writeFile(chapterDir, pageFileName, ct)
                }
            }
        }
    }

    /**
     * Looks for filesDir/DIR_GENRE/categoryId plus the extension; it returns null when that is not
     * a regular file. The caller must close the returned stream.
     */
    @Throws(FileNotFoundException::class)
    fun loadGenreStreamFromStorage(categoryId: String): InputStream? {
        val genreFileName = String.format("%s.%s", categoryId, Constant.CONST_EXT_JPG)
        val genreDir = String.format("%s/%s", requireActivity().filesDir, Constant.DIR_GENRE)
        val genreFilePath = String.format("%s/%s", genreDir, genreFileName)
        if (File(genreFilePath).isFile) return FileInputStream(genreFilePath)
        return null
    }

    /**
     * Reads the whole genre file into memory; the use block closes the file before the bytes are
     * returned. A missing file gives null.
     */
    @Throws(IOException::class)
    fun loadGenreFromStorage(categoryId: String): ByteArray? {
        val genreFileName = String.format("%s.%s", categoryId, Constant.CONST_EXT_JPG)
        val genreDir = String.format("%s/%s", requireActivity().filesDir, Constant.DIR_GENRE)
        val genreFilePath = String.format("%s/%s", genreDir, genreFileName)
        if (File(genreFilePath).isFile) {
            FileInputStream(genreFilePath).use { fileInputStream ->
                val baos = ByteArrayOutputStream()
                var arrayBuffer = ByteArray(Constant.BUFFER_SIZE)
                var n = fileInputStream.read(arrayBuffer)
                while (n != -1) {
                    baos.write(arrayBuffer, 0, n)
                    arrayBuffer = ByteArray(Constant.BUFFER_SIZE)
                    n = fileInputStream.read(arrayBuffer)
                }
                return baos.toByteArray()
            }
        }
        return null
    }

    /**
     * Exposes the protected deleteMangaFromStorage to classes outside the subclass hierarchy; the
     * public wrappers below do the same for the other loaders.
     */
    fun publicDeleteMangaFromStorage(mangaId: Int) {
        deleteMangaFromStorage(mangaId)
    }

    fun publicLoadCoverFromStorage(mangaId: Int): InputStream? {
        return loadCoverFromStorage(mangaId)
    }

    @Throws(FileNotFoundException::class)
    fun publicGetPageFromStorage(mangaId: Int, chapterId: Int, pageId: Int): InputStream? {
        return loadPageFromStorage(mangaId, chapterId, pageId)
    }

    @Throws(IOException::class)
    fun publicGetGenreFromStorage(categoryId: String): ByteArray? {
        return loadGenreFromStorage(categoryId)
    }

    @Throws(FileNotFoundException::class)
    fun publicGetGenreStreamFromStorage(categoryId: String): InputStream? {
        return loadGenreStreamFromStorage(categoryId)
    }

    /**
     * Only refreshes an existing row's updatedDate from the category and returns that row; a
     * missing row gives null and nothing is inserted. Room rejects main-thread queries unless a
     * builder allows them, and createDatabase does not, so call this from a background thread.
     */
    fun updateGenreIntoDb(category: Category, categoryDao: GenreDao): GenreModel? {
        var savedCategory = categoryDao.findById(category.id.toString())
        if (savedCategory != null) {
            savedCategory.updatedDate = category.updated_date
            categoryDao.update(savedCategory)
            return savedCategory
        }
        return savedCategory
    }

    /**
     * Inserts a new row only when none exists for the category id; an existing row is returned
     * unchanged. Paired with updateGenreIntoDb, this gives insert-or-update in two calls.
     */
    fun storeGenreIntoDb(category: Category, categoryDao: GenreDao): GenreModel? {
        var savedCategory = categoryDao.findById(category.id.toString())
        if (savedCategory == null) {
            savedCategory = GenreModel(null, category.id.toString(), category.title, category.updated_date)
            categoryDao.insert(savedCategory)
            return savedCategory
        }
        return savedCategory
    }

    /**
     * Creates the genre directory when missing. It writes ct's characters as bytes without Base64
     * decoding, unlike writeFile's String overload. FileOutputStream truncates, so an existing
     * image is replaced. Write failures are swallowed.
     */
    fun storeGenreIntoStorage(categoryId: Int, ct: String) {
        val activity = currentActivity() ?: return
        if (currentContext() == null) return
        val genreDir = String.format("%s/%s", activity.filesDir, Constant.DIR_GENRE)

        val dirFile = File(genreDir)
        if (!dirFile.isDirectory) dirFile.mkdirs()

        val fileName = String.format("%s/%s.%s", genreDir, categoryId, Constant.CONST_EXT_JPG)
        try {
            val fos = FileOutputStream(fileName)
            fos.write(ct.toByteArray())
            fos.flush()
            fos.close()
        } catch (e: Exception) {

        }

    }

    /**
     * Deletes filesDir/DIR_GENRE/categoryId plus the extension when it is a regular file; the
     * directory is created first when absent.
     */
    fun removeGenreFromStorage(categoryId: String) {
        val activity = currentActivity()
        if (activity != null) {
            val genreDir = String.format("%s/%s", activity.filesDir, Constant.DIR_GENRE)

            val dirFile = File(genreDir)
            if (!dirFile.isDirectory) dirFile.mkdirs()

            val genreFilePath = String.format("%s/%s.%s", genreDir, categoryId, Constant.CONST_EXT_JPG)
            val genreFile = File(genreFilePath)
            if (genreFile.isFile) genreFile.delete()
        }

    }

    /**
     * Needs database to be set and a storage path to be configured. The manga directory is removed
     * from the tree first, with errors ignored. The database cleanup is then queued on
     * Constant.runner either way, and its result goes to GetDownloadMangaHandler under the
     * delete-downloaded-manga stage.
     */
    protected fun deleteMangaFromStorage(mangaId: Int) {
        if (database == null) return
        if (!validateStorageConfig()) return
        val activity = currentActivity() ?: return
        val ctx = currentContext()
        if (ctx == null) return

        val sharedPreferences = activity.getSharedPreferences(Constant.PREF_SETTINGS, Constant.PREF_MODE)
        val configLoader = ConfigLoader(sharedPreferences, null, requireContext(), null)
        val appConfig = configLoader.loadLocalConfig()
        try {
            val tree: Uri = Uri.parse(appConfig.storagePath)
            val tdp = DocumentFile.fromTreeUri(ctx, tree)
            if (tdp != null) {
                var mangaDir: DocumentFile? = tdp.findFile(mangaId.toString())
                if (mangaDir != null) deleteRecursive(mangaDir)
            }
        } catch (e: Exception) {

        }

        callDatabase(DeleteDownloadedMangaRunnable(Constant.REQUEST_STAGE_DELETE_DOWNLOADED_MANGA, database!!, mangaId,
            GetDownloadMangaHandler(Constant.REQUEST_STAGE_DELETE_DOWNLOADED_MANGA, this)))
    }

    /**
     * A null argument is ignored. Otherwise a single delete() call is made on the given document,
     * and its boolean result is not checked.
     */
    protected fun deleteRecursive(file: DocumentFile?) {
        if (file == null) return
        file.delete()
    }

    /**
     * Hands the runnable to the shared Constant.runner executor instead of running it on the
     * calling thread.
     */
    fun callDatabase(runnable: Runnable) {
        Constant.runner.execute(runnable)
    }

    /**
     * Returns null when no context is available. Each call builds a new Room instance.
     * MIGRATION_4_5 covers the step from version 4 to 5; any other schema change without a
     * migration drops and recreates the tables, losing stored rows.
     */
    fun createDatabase(): BramelixDatabase? {
        var db: BramelixDatabase? = null
        val ctx = currentContext()
        if (ctx != null) db = Room.databaseBuilder(ctx, BramelixDatabase::class.java, Constant.DATABASE_NAME)
                .addMigrations(DatabaseMigration.MIGRATION_4_5).fallbackToDestructiveMigration().build()
        return db
    }

    abstract fun apiHandler(requestStage: String, response: String?, apiStorage: ApiStorage?)
    abstract fun apiHandler(requestStage: String, response: InputStream?, apiStorage: ApiStorage?)
    abstract fun dialogHandler(option: String)
    abstract fun databaseHandler(roomResult: RoomResult)
    abstract fun runnableHandler(requestStage: String, data: DataRunnable)
    abstract fun toPrevPage()
    abstract fun toNextPage()
    abstract fun toFirstPage()
    abstract fun toLastPage()
    abstract fun refreshDownloadStatus()
    abstract fun addPage()
    abstract fun returnPage()
    abstract fun loadMoreData()
    /**
     * Reads the autoDownload flag fresh from the local config on every call; it is false when no
     * activity or context is available.
     */
    fun isAutoDownload(): Boolean {
        val activity = currentActivity()
        val ctx = currentContext()
        if (activity == null || ctx == null) return false
        val sharedPreferences = activity.getSharedPreferences(Constant.PREF_SETTINGS, Constant.PREF_MODE)
        val configLoader = ConfigLoader(sharedPreferences, null, ctx, null)
        val appConfig = configLoader.loadLocalConfig()
        return appConfig.autoDownload
    }
    /**
     * Acts only when the mangaId directory already exists; without it, no chapter directory is
     * created.
     */
    fun createChapterDir(chapter: Chapter, mangaId: Int) {
        if (!validateStorageConfig()) return
        val activity = currentActivity()
        val ctx = currentContext()
        if (activity == null || ctx == null) return
        val sharedPreferences = activity.getSharedPreferences(Constant.PREF_SETTINGS, Constant.PREF_MODE)
        val configLoader = ConfigLoader(sharedPreferences, null, ctx, null)
        val appConfig = configLoader.loadLocalConfig()
        val tree: Uri = Uri.parse(appConfig.storagePath)
        val tdp = DocumentFile.fromTreeUri(ctx, tree) ?: return
        val mangaDir: DocumentFile? = tdp.findFile(mangaId.toString())
        if (mangaDir != null) {
            val chapterDir: DocumentFile? = mangaDir.findFile(chapter.chapter_id.toString())
            if (chapterDir == null) mangaDir.createDirectory(chapter.chapter_id.toString())
            // a missing chapter directory is created, with one retry when creation fails
            else if (!chapterDir.exists() && mangaDir.createDirectory(chapter.chapter_id.toString()) == null)
                mangaDir.createDirectory(chapter.chapter_id.toString())
        }
    }


    /**
     * Counts how many covers fit across the width, where each cover takes its width plus padding
     * on both sides. For example, width 1080, cover 300 and padding 20 give 1080 / 340 = 3.17,
     * truncated to 3.
     */
    protected fun countEntryPerRow(layoutManagerWidth: Int) {
        val cdpw = resources.getDimension(R.dimen.manga_cover_width)
        val cdpm = 2 * resources.getDimension(R.dimen.padding_catalog_entry)
        val total= cdpw + cdpm
        entryPerRow = (layoutManagerWidth / total).toInt()
    }

    /**
     * The result depends only on the width, entryPerRow and dimension resources, and the
     * drawable's size does not change it. For example, width 1080, 3 per row and padding 20: 1080
     * / 3 = 360 as an integer, minus 80, gives width 280 with the fixed cover height.
     */
    protected fun calculateOptimalSize(layoutManagerWidth: Int, drw: Drawable): OptimalSize {
        val bmp = drw.toBitmap(drw.intrinsicWidth, drw.intrinsicHeight)
        val intrinsicWidth = bmp.width
        val intrinsicHeight = bmp.height
        val optimalHeight = resources.getDimension(R.dimen.manga_cover_height)
        val emptyWidth = 4 * resources.getDimension(R.dimen.padding_catalog_entry)
        var mangaDetailCoverWidth = (layoutManagerWidth / entryPerRow) - emptyWidth
        return OptimalSize(mangaDetailCoverWidth, optimalHeight)
    }

    /**
     * Starts LoginActivity on top of the current activity without finishing it or clearing the
     * back stack.
     */
    protected fun noSession() {
        val ctx = currentContext()
        if (ctx == null) return
        val intent = Intent(ctx, LoginActivity::class.java)
        startActivity(intent)
    }

    /**
     * Returns false when detached or when the config does not disable ads, so ads are treated as
     * enabled by default.
     */
    fun isDisableAds(): Boolean {
        val activity = currentActivity()
        val ctx = currentContext()
        if (activity != null && ctx != null) {
            val preferences = activity.getSharedPreferences(Constant.PREF_SETTINGS, Constant.PREF_MODE)
            val loader = ConfigLoader(preferences, null, ctx, null)
            val config = loader.loadLocalConfig()
            return config.disableAds
        }
        return false
    }

    /**
     * The host activity is cast to BaseActivity, so a host of any other type throws
     * ClassCastException. The banner load runs on Constant.runner, not inline.
     */
    protected fun initAds(adSticker: AdView) {
        val activity = currentActivity()
        if (activity != null) {
            if (!isDisableAds()) Constant.runner.execute(AdsBannerRunnable(Constant.RUNNABLE_LOAD_BANNER_ADS, this, activity as BaseActivity, adSticker))
        }
    }

    fun publicInitAds(adSticker: AdView) {
        initAds(adSticker)
    }

    /**
     * Returns true only for a non-blank storagePath. Otherwise, or when loading throws, it shows a
     * toast, so every storage method gated on it shows the message again. The catch branch calls
     * requireContext, which throws again if the fragment is detached.
     */
    fun validateStorageConfig(): Boolean {
        try {
            val activity = requireActivity()
            val sharedPreferences = activity.getSharedPreferences(Constant.PREF_SETTINGS, Constant.PREF_MODE)
            val configLoader = ConfigLoader(sharedPreferences, null, requireContext(), null)
            val appConfig = configLoader.loadLocalConfig()
            if (!appConfig.storagePath.isNullOrBlank()) return true
            else Toast.makeText(requireContext(), "Storage path is undefined, please define first on menu Settings", Toast.LENGTH_LONG).show()
        } catch (e: Exception) {
            Toast.makeText(requireContext(), "Storage path is undefined, please define first on menu Settings", Toast.LENGTH_LONG).show()
        }
        return false
    }

    /**
     * Joins the titles with ", ". For example, Action and Drama give "Action, Drama", and an empty
     * list gives an empty string.
     */
    protected fun generateGenre(genres: List<Entry>): String {
        var mangaGenre = StringBuilder()
        genres.forEach {
            if (mangaGenre.length > 0) mangaGenre.append(", ")
            mangaGenre.append(it.title)
        }
        return mangaGenre.toString()
    }

    /**
     * Uses requireActivity, so it throws IllegalStateException when the fragment is not attached.
     */
    fun getNotificationManager(): NotificationManager {
        return requireActivity().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }
}
