// Stand-in for Firebase's KTX entry point (com.google.firebase.ktx): initialize does nothing.
package com.google.firebase.ktx

import android.content.Context

object Firebase

fun Firebase.initialize(context: Context) {
}
