/*
 * Represents a category record whose properties can all be reassigned after construction.
 */
package com.bramelix.app.mobile.v3.bean

@Suppress("unused")
class Category(
    var id: Int,
    title: String,
    picture: String,
    remarks: String,
    updated_date: String,
    attachment_picture: MangaCover?
) {

    var title: String = title

    var picture: String = picture

    var remarks: String = remarks

    var updated_date: String = updated_date

    var attachment_picture: MangaCover? = attachment_picture

    /**
     * Leaves out updated_date and attachment_picture, so two instances that differ only there
     * print the same.
     */
    override fun toString(): String {
        return "id: ${id}|title: ${title}|picture: $picture|remarks: $remarks"
    }
}
