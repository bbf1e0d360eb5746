/*
 * Saves and reads login state in SharedPreferences: the user and subscription as Gson JSON
 * strings, and the avatar, guest code and session as plain strings, each under its Constant key.
 * Writes use apply, which updates memory at once and writes to disk in the background.
 */
package com.bramelix.app.mobile.v3.util

import android.content.SharedPreferences
import com.google.gson.Gson
import com.bramelix.app.mobile.v3.bean.Subscription
import com.bramelix.app.mobile.v3.bean.User

object SessionLoader {


    fun storeUserSession(pref: SharedPreferences, user: User) {
        // Serializes the whole User with Gson, replacing any earlier value.
        pref.edit().putString(Constant.PARAM_USER_LOGIN, Gson().toJson(user))
                .apply()


    }

    fun storeSubscription(pref: SharedPreferences, subscription: Subscription) {
        pref.edit().putString(Constant.PARAM_USER_SUBSCRIPTION, Gson().toJson(subscription))
                .apply()


    }

    fun storeUserAvatarSession(pref: SharedPreferences, avatar: String) {
        pref.edit().putString(Constant.PARAM_AVATAR, avatar)
                .apply()


    }

    fun removeUserAvatarSession(pref: SharedPreferences) {
        pref.edit().remove(Constant.PARAM_AVATAR)
                .apply()


    }


    fun retrieveUserSession(pref: SharedPreferences): User? {
        var userSession = pref.getString(Constant.PARAM_USER_LOGIN, null)
        // Null when the key is absent; Gson throws on malformed JSON.
        return if (userSession != null) Gson().fromJson(userSession, User::class.java) else null
    }

    fun retrieveUserSubscription(pref: SharedPreferences): Subscription? {
        var userSub = pref.getString(Constant.PARAM_USER_SUBSCRIPTION, null)
        return if (userSub != null) Gson().fromJson(userSub, Subscription::class.java) else null
    }

    fun retrieveUserAvatar(pref: SharedPreferences): String? {
        return (pref.getString(Constant.PARAM_AVATAR, null))
    }

    fun getSession(pref: SharedPreferences): String? {
        return pref.getString(Constant.PARAM_LOGIN_SESSION, null)
    }

    fun clearSession(pref: SharedPreferences) {
        // clear removes every key in the given preferences file, not only the keys written here.
        pref.edit().clear().apply();
    }


    fun storeGuestCode(pref: SharedPreferences, guestCode: String) {
        pref.edit().putString(Constant.PARAM_GUEST_CODE, guestCode).apply()
    }

    fun retrieveGuestCode(pref: SharedPreferences): String? {
        // Defaults to an empty string, so a missing guest code returns "" rather than null, unlike
        // the other getters.
        return pref.getString(Constant.PARAM_GUEST_CODE, "")
    }

    fun removeGuestCode(pref: SharedPreferences) {
        pref.edit().remove(Constant.PARAM_GUEST_CODE).apply()
    }


}
