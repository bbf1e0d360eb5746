/*
 * Payment option within a method, with an optional description and image.
 */
package com.bramelix.app.mobile.v3.bean

class PaymentChannel(
        var code: String,
        var name: String,
        var desc: String?,
        var attachment_picture: MangaCover?
)
