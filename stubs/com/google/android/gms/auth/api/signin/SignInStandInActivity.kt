// Stand-in for Google Sign-In's account picker: asks for the account's e-mail (android.R.id.edit) and
// returns RESULT_OK on OK (android.R.id.button1); an empty e-mail returns RESULT_CANCELED.
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout

class SignInStandInActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val email = EditText(this).apply {
            id = android.R.id.edit
            hint = "E-mail"
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        }
        val ok = Button(this).apply {
            id = android.R.id.button1
            text = "OK"
            setOnClickListener {
                // Any non-empty text becomes the signed-in account with no check that it exists,
                // whereas Google's picker offers only real accounts.
                val value = email.text.toString().trim()
                if (value.isEmpty()) {
                    setResult(RESULT_CANCELED)
                } else {
                    applicationContext.getSharedPreferences(GoogleSignIn.PREFS, Context.MODE_PRIVATE)
                        .edit().putString(GoogleSignIn.KEY_EMAIL, value).apply()
                    setResult(RESULT_OK)
                }
                finish()
            }
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(email)
            addView(ok)
        })
    }
}
