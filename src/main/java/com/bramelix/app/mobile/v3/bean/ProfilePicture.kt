/*
 * Profile image data; unlike MangaCover, content is required here.
 */
package com.bramelix.app.mobile.v3.bean

class ProfilePicture(
        var filename: String,
        var extension: String,
        var content: String
)
