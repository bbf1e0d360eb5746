/*
 * Carries a chapter's id, number, title and remarks, and can be built from a ChapterModel.
 */
package com.bramelix.app.mobile.v3.bean

import com.bramelix.app.mobile.v3.model.ChapterModel

@Suppress("unused")
class Chapter(
    var chapter_id: Long?,
    var chapter_number: Int?,
    var title: String?,
    var remarks: String?
) {
    /**
     * Copies id, number and title from the model; remarks always starts null on this path.
     */
    constructor(chapter: ChapterModel): this(
        chapter_id = chapter.chapterId,
        chapter_number = chapter.chapterNumber,
        title = chapter.title,
        remarks = null
    )
}
