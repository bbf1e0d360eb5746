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

    /**
     * The constructor value goes straight to the field; this setter only runs on later
     * assignments.
     */
    var title: String = title
        set(value) {
            field = value
        }

    var picture: String = picture
        set(value) {
            field = value
        }

    var remarks: String = remarks
        set(value) {
            field = value
        }

    var updated_date: String = updated_date
        set(value) {
            field = value
        }

    var attachment_picture: MangaCover? = attachment_picture

    /**
     * updated_date and attachment_picture are left out of this text.
     */
    override fun toString(): String {
        return "id: ${id}|title: ${title}|picture: $picture|remarks: $remarks"
    }
}
