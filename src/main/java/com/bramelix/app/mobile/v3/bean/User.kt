/*
 * Holds a user's profile fields, every one of which, including the Date birthdate, may be null.
 */
package com.bramelix.app.mobile.v3.bean

import java.util.Date

class User(
    var username: String?,
    var email: String?,
    var gmail: String?,
    var fullname: String?,
    var mobile: String?,
    var birthdate: Date?,
    var gender: String?
)
