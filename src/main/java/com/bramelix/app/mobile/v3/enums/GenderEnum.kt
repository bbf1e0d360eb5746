/*
 * Each gender pairs a stored numeric code with its label's string resource.
 */
package com.bramelix.app.mobile.v3.enums

import com.bramelix.app.mobile.v3.R

enum class GenderEnum(val code: Int, val resourceId: Int){
    FEMALE(code = 0, resourceId = R.string.gender_female),
    MALE(code = 1, resourceId = R.string.gender_male)
}
