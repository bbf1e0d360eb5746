/*
 * Records a manga entry together with its history_time, title, synopsis, year and other details.
 * Unlike Favourite, published_year is a String here. The author, totalView, tags and
 * attachment_picture fields may be null.
 */
package com.bramelix.app.mobile.v3.bean

import com.bramelix.app.mobile.v3.bean.response.Entry

@Suppress("unused")
class History(
    var manga_id: Int,
    history_time: String,
    title: String,
    sinopsys: String,
    published_year: String,
    author: String?,
    totalView: String?,
    tags: List<Entry>?,
    attachment_picture: MangaCover?
) {

    var history_time: String = history_time

    var title: String = title

    var sinopsys: String = sinopsys

    var published_year: String = published_year

    var author: String? = author

    var totalView: String? = totalView

    var tags: List<Entry>? = tags

    var attachment_picture: MangaCover? = attachment_picture

}
