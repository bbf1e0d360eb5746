/*
 * Holds a favourited manga's details, copying the constructor parameters into mutable properties;
 * author, totalView, tags and attachment_picture may be null.
 */
package com.bramelix.app.mobile.v3.bean

import com.bramelix.app.mobile.v3.bean.response.Entry

@Suppress("unused")
class Favourite(
    var manga_id: Int,
    title: String,
    published_year: Int,
    sinopsys: String,
    author: String?,
    totalView: String?,
    tags: List<Entry>?,
    attachment_picture: MangaCover?
) {

    var title: String = title

    var published_year: Int = published_year

    var sinopsys: String = sinopsys

    var author: String? = author

    var totalView: String? = totalView

    var tags: List<Entry>? = tags

    var attachment_picture: MangaCover? = attachment_picture

}
