/*
 * Holds a feature's code, name and remarks as mutable non-null strings.
 */
package com.bramelix.app.mobile.v3.bean

@Suppress("unused")
class Feature(
    code: String,
    feature: String,
    remarks: String
) {

    var code: String = code

    var feature: String = feature

    var remarks: String = remarks

}
