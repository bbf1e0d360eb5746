// Stand-in for the device's external storage documents provider: the documents are the files under
// rootDir; the root document id is "primary", any other id "primary/<path under rootDir>". It answers
// the DocumentsContract URIs and calls (query, children, create, open, delete) as a plain
// ContentProvider, because Robolectric's ContentResolver.query reaches the form DocumentsProvider refuses.
package com.android.externalstorage.standin

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.provider.DocumentsContract.Document
import java.io.File
import java.io.FileNotFoundException
import java.net.URLConnection

class StorageProvider : ContentProvider() {

    override fun onCreate(): Boolean = true

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        val documentId = DocumentsContract.getDocumentId(uri)
        val cursor = MatrixCursor(projection ?: arrayOf(Document.COLUMN_DOCUMENT_ID, Document.COLUMN_DISPLAY_NAME,
            Document.COLUMN_MIME_TYPE, Document.COLUMN_FLAGS, Document.COLUMN_SIZE, Document.COLUMN_LAST_MODIFIED))
        val file = file(documentId)
        if (uri.lastPathSegment == "children") {
            file.listFiles()?.sortedBy { it.name }?.forEach { addRow(cursor, "$documentId/${it.name}", it) }
        } else if (file.exists()) {
            addRow(cursor, documentId, file)
        }
        return cursor
    }

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        val uri: Uri = extras?.getParcelable("uri") ?: return super.call(method, arg, extras)
        val file = file(DocumentsContract.getDocumentId(uri))
        when (method) {
            "android:createDocument" -> {
                val name = extras.getString(Document.COLUMN_DISPLAY_NAME)!!
                var target = File(file, name)
                var n = 1
                // A taken name gets " (n)" after the whole name here, so a second cover.jpg
                // becomes "cover.jpg (1)". The platform's external storage provider puts the
                // counter before the extension.
                while (target.exists()) target = File(file, "$name (${n++})")
                val made = if (extras.getString(Document.COLUMN_MIME_TYPE) == Document.MIME_TYPE_DIR) target.mkdir() else target.createNewFile()
                if (!made) throw IllegalStateException("Cannot create $target")
                val id = DocumentsContract.getDocumentId(uri) + "/" + target.name
                val created = if (DocumentsContract.isTreeUri(uri)) DocumentsContract.buildDocumentUriUsingTree(uri, id)
                    else DocumentsContract.buildDocumentUri(AUTHORITY, id)
                return Bundle().apply { putParcelable("uri", created) }
            }
            "android:deleteDocument" -> {
                if (!file.deleteRecursively()) throw IllegalStateException("Cannot delete $file")
                return Bundle()
            }
        }
        return super.call(method, arg, extras)
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(file(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode))

    override fun getType(uri: Uri): String? = file(DocumentsContract.getDocumentId(uri)).takeIf { it.exists() }?.let { mime(it) }

    /**
     * Returns null here, and delete and update below return 0, where DocumentsProvider throws
     * UnsupportedOperationException for all three.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int = 0

    private fun mime(file: File): String = if (file.isDirectory) Document.MIME_TYPE_DIR
        else URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream"

    private fun addRow(cursor: MatrixCursor, documentId: String, file: File) {
        val flags = Document.FLAG_SUPPORTS_DELETE or
            (if (file.isDirectory) Document.FLAG_DIR_SUPPORTS_CREATE else Document.FLAG_SUPPORTS_WRITE)
        cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, documentId).add(Document.COLUMN_DISPLAY_NAME, file.name)
            .add(Document.COLUMN_MIME_TYPE, mime(file)).add(Document.COLUMN_FLAGS, flags)
            .add(Document.COLUMN_SIZE, file.length()).add(Document.COLUMN_LAST_MODIFIED, file.lastModified())
    }

    private fun file(documentId: String): File = when {
        documentId == ROOT_ID -> rootDir.apply { mkdirs() }
        documentId.startsWith("$ROOT_ID/") -> File(rootDir, documentId.substring(ROOT_ID.length + 1))
        else -> throw FileNotFoundException(documentId)
    }

    companion object {
        const val AUTHORITY = "com.android.externalstorage.documents"
        const val ROOT_ID = "primary"

        /** The folder behind the root document; tests set it to a temporary folder. */
        @JvmStatic
        var rootDir: File = File(System.getProperty("storage.root", "target/storage"))
    }
}
