/*
 * Groups an optional profile picture, cover, manga, category and reading position into one holder
 * whose fields may all be null.
 */
package com.bramelix.app.mobile.v3.bean

@Suppress("unused")
class Data(
    var profilePicture: ProfilePicture?,
    var attachment_picture: MangaCover?,
    var manga: Manga?,
    var category: Category?,
    var last_chapter: Int?,
    var last_page_number: Int?
) {
    /**
     * Only manga is set; every other field, including last_chapter and last_page_number, is null.
     */
    constructor(manga: Manga?): this(
        profilePicture = null,
        attachment_picture = null,
        manga = manga,
        category = null,
        last_chapter = null,
        last_page_number = null
    )

    /**
     * Same as the manga-only form, but it also keeps the cover passed in.
     */
    constructor(manga: Manga?, attachment_picture: MangaCover?): this(
        profilePicture = null,
        attachment_picture = attachment_picture,
        manga = manga,
        category = null,
        last_chapter = null,
        last_page_number = null
    )
}
