/*
 * Three theme choices: AUTO sits beside the fixed LIGHT and DARK.
 */
package com.bramelix.app.mobile.v3.enums

enum class Theme() {
    LIGHT,
    DARK,
    AUTO
}
