/*
 * Distinct integer request codes, 100 to 102, for camera and storage requests.
 */
package com.bramelix.app.mobile.v3.util

object RequestCode {
    var CAMERA_REQUEST: Int = 100
    var READ_STORAGE_REQUEST: Int = 101
    var WRITE_STORAGE_REQUEST: Int = 102
}
