/*
 * Profile update request in which birthdate and gender may be null and the other fields are
 * required.
 */
package com.bramelix.app.mobile.v3.bean.request

class RequestProfile(
    var email: String,
    var mobile: String,
    var birthdate: String?,
    var gender: Int?,
    var fullname: String
) : BaseRequest()
