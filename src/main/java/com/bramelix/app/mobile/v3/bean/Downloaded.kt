/*
 * Describes a downloaded item with its id, title, description, category name and cover path, all
 * of which can be reassigned.
 */
package com.bramelix.app.mobile.v3.bean

class Downloaded(
    var id: Int,
    title: String,
    description: String,
    category: String,
    coverPath: String
) {

    var title: String = title

    var description: String = description

    var category: String = category

    var coverPath: String = coverPath

    /**
     * Produces a pipe-separated summary covering all five fields.
     */
    override fun toString(): String {
        return "id: ${id}|title: ${title}|description: $description|category: $category|" +
                "coverPath: $coverPath"
    }
}
