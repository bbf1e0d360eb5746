package com.bramelix.app.mobile.v3.bean

class Downloaded(
    var id: Int,
    title: String,
    description: String,
    category: String,
    coverPath: String
) {

    /**
     * Constructor values are stored in the backing fields directly. These setters only store later
     * assignments and do no checks.
     */
    var title: String = title
        set(value) {
            field = value
        }

    var description: String = description
        set(value) {
            field = value
        }

    var category: String = category
        set(value) {
            field = value
        }

    var coverPath: String = coverPath
        set(value) {
            field = value
        }

    override fun toString(): String {
        return "id: ${id}|title: ${title}|description: $description|category: $category|" +
                "coverPath: $coverPath"
    }
}
