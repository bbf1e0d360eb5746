/*
 * Tracks download progress for one chapter as a total page count and the page currently
 * downloading.
 */
package com.bramelix.app.mobile.v3.bean

class DownloadDto(
    var chapterId: Long?,
    var totalPage: Int?,
    var currentDownloadPage: Int?
) {
    override fun toString(): String {
        return "chapterId: ${chapterId}, totalPage: $totalPage, currentDownloadPage: $currentDownloadPage"
    }
}
