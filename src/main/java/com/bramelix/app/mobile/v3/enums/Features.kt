/*
 * Two feature flags, each identified only by its name.
 */
package com.bramelix.app.mobile.v3.enums

enum class Features() {
    NO_ADS,
    ADULT_FILTER
}
