package com.bramelix.app.mobile.v3.bean

@Suppress("unused")
class Feature(
    code: String,
    feature: String,
    remarks: String
) {

    /**
     * Each setter here only stores the value, just like a plain property.
     */
    var code: String = code
        set(value) {
            field = value
        }

    var feature: String = feature
        set(value) {
            field = value
        }

    var remarks: String = remarks
        set(value) {
            field = value
        }

}
