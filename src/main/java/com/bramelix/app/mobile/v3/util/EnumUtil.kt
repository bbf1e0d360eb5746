/*
 * Maps a stored name to its Theme constant ignoring case. An unmatched name gives null instead of
 * throwing as valueOf would.
 */
package com.bramelix.app.mobile.v3.util

import com.bramelix.app.mobile.v3.enums.Theme

import org.apache.commons.lang3.StringUtils

object EnumUtil {

    fun getThemeByName(name: String): Theme? {
        for(theme in Theme.values()){
            if(StringUtils.equalsIgnoreCase(theme.name, name)){
                return theme
            }
        }
        return null
    }
}
