/*
 * Plain mutable holder for app configuration: version limits, maintenance and payment switches,
 * and outward links, all settable after construction.
 */
package com.bramelix.app.mobile.v3.bean

class Maintenance(
        var min_version: Int,
        var is_maintenance: Boolean,
        var payment_enabled: Boolean,
        var app_update_link: String,
        var link_facebook: String,
        var link_instagram: String,
        var link_tiktok: String,
        var link_discord: String,
        var link_website: String,
        var link_twitter: String,
        var latest_version: String
)
