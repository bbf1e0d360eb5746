/*
 * Saves and loads manga page images in a Storage Access Framework tree given by
 * config.storagePath, laid out as mangaId/chapterId/page file. storePageIntoStorage finds or
 * creates each folder and passes the bytes to writeFile; the stream overload first reads the whole
 * stream into memory. loadPageFromStorage rebuilds the same relative path as a document URI and
 * opens it.
 */
package com.bramelix.app.mobile.v3.util

import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import androidx.documentfile.provider.DocumentFile
import com.bramelix.app.mobile.v3.bean.Config
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.FileOutputStream
import java.io.InputStream

class FileUtil() {

    /**
     * Returns the text from the last dot on, dot included: "page.1.jpg" gives ".jpg", and a name
     * with no dot gives an empty string.
     */
    fun getExtension(filename: String): String {
        if (filename.indexOf(".") >= 0) {
            return filename.substring(filename.lastIndexOf("."))
        } else {
            return ""
        }
    }


    /**
     * True only when storagePath is set (non-blank). The path is not parsed and the folder is not checked
     * here.
     */
    fun validateStorageConfig(config: Config): Boolean {
        try {
            if (!config.storagePath.isNullOrBlank()) {
                return true
            }
        } catch (e: Exception) {
            return false
        }
        return false
    }

    fun writeFile(dir: DocumentFile, fileName: String, ct: ByteArray, context: Context) {
        // createFile returns null when the provider refuses; then nothing is written and no error
        // is raised.
        val file = dir.createFile("image/" + Constant.CONST_EXT_JPG, fileName)
        if (file != null) {

            // use closes the descriptor and the stream even when write throws; a null descriptor
            // skips the write.
            context.contentResolver.openFileDescriptor(file.uri, "w")?.use {
                FileOutputStream(it.fileDescriptor).use { fos ->
                    fos.write(ct)
                    fos.flush()
                }
            }
        }
    }

    /**
     * Copies until read returns -1, keeping only the bytesRead prefix of each buffer; the stream
     * is not closed here, so the caller keeps ownership of it.
     */
    fun readStreamIntoByteArray(ct: InputStream): ByteArray {
        var bis = BufferedInputStream(ct)
        var baos = ByteArrayOutputStream()
        var buffer = ByteArray(Constant.BUFFER_SIZE)
        var bytesRead: Int = bis.read(buffer)
        while (bytesRead != -1) {
            baos.write(buffer, 0, bytesRead)
            buffer = ByteArray(Constant.BUFFER_SIZE)
            bytesRead = bis.read(buffer)
        }
        return baos.toByteArray()
    }

    fun storePageIntoStorage(mangaId: Int?, chapterId: Int, pageId: Int, inputStream: InputStream, config: Config, context: Context) {
        storePageIntoStorage(mangaId, chapterId, pageId, readStreamIntoByteArray(inputStream), config, context)
    }

    /**
     * The manga and chapter folders are created when missing. A null mangaId is looked up as the folder "null".
     */
    fun storePageIntoStorage(mangaId: Int?, chapterId: Int, pageId: Int, ct: ByteArray, config: Config, context: Context) {
        if (validateStorageConfig(config)) {
            val root = DocumentFile.fromTreeUri(context, Uri.parse(config.storagePath))
            if (root != null) {
                val mangaDir = root.findFile(mangaId.toString()) ?: root.createDirectory(mangaId.toString())
                if (mangaDir != null) {
                    var chapDir = mangaDir.findFile(chapterId.toString())
                    if (chapDir == null) {
                        chapDir = mangaDir.createDirectory(chapterId.toString())
                    }
                    if (chapDir != null) {
                        // For mangaId 12, chapterId 3 and pageId 7, the page is named 7, a dot and
                        // the extension constant, inside folder 12/3.
                        var fileName = pageId.toString() + "." + Constant.CONST_EXT_JPG
                        var chapPage = chapDir.findFile(fileName)

                        // A page that already exists as a file is kept, so storing the same page
                        // twice does not rewrite it.
                        if (chapPage == null || !chapPage.isFile) {
                            writeFile(chapDir, fileName, ct, context)
                        }
                    }

                }
            }

        }

    }

    fun loadPageFromStorage(mangaId: Int, chapterId: Int, pageId: Int, config: Config, context: Context): InputStream? {
        if (validateStorageConfig(config)) {
            val rootUri = Uri.parse(config.storagePath)
            // The document id joins the tree's own document id and the relative path with slashes,
            // so this finds what storePageIntoStorage wrote only for providers whose document ids
            // follow that path form.
            val storedPage = DocumentsContract.buildDocumentUriUsingTree(rootUri, DocumentsContract.getTreeDocumentId(rootUri) + "/" + mangaId + "/" + chapterId + "/" + pageId + "." + Constant.CONST_EXT_JPG)
            val file = DocumentFile.fromSingleUri(context, storedPage)
            if (file != null) {
                if (file.exists()) {
                    return context.contentResolver.openInputStream(file.uri)
                }
            }
        }

        return null
    }

}
