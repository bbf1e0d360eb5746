// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin): the sign-in intent opens
// SignInStandInActivity, which asks for the account's e-mail; the last account is kept in preferences.
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Context
import android.content.Intent

class GoogleSignInOptions private constructor() {
    class Builder(options: GoogleSignInOptions) {
        /**
         * Ignores the client id, and accounts here carry no ID token, unlike Google Sign-In, where
         * this request yields one.
         */
        fun requestIdToken(serverClientId: String): Builder = this

        fun requestEmail(): Builder = this

        fun build(): GoogleSignInOptions = GoogleSignInOptions()
    }

    companion object {
        @JvmField
        val DEFAULT_SIGN_IN = GoogleSignInOptions()
    }
}

class GoogleSignInAccount(val email: String?)

class GoogleSignInClient internal constructor(private val context: Context) {
    val signInIntent: Intent
        get() = Intent(context, SignInStandInActivity::class.java)
}

object GoogleSignIn {
    internal const val PREFS = "google_sign_in"
    internal const val KEY_EMAIL = "email"

    @JvmStatic
    fun getClient(activity: Activity, options: GoogleSignInOptions): GoogleSignInClient = GoogleSignInClient(activity)

    @JvmStatic
    fun getLastSignedInAccount(context: Context): GoogleSignInAccount? =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_EMAIL, null)?.let { GoogleSignInAccount(it) }
}
