/*
 * Holds app settings: ad, auto-download and adult-filter switches, plus an optional theme and
 * storage path.
 */
package com.bramelix.app.mobile.v3.bean

class Config(
    var disableAds: Boolean,
    var autoDownload: Boolean,
    var adultFilter: Boolean,
    var theme: String?,
    var storagePath: String?
)
