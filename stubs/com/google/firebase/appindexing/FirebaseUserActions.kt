// Stand-in for Firebase App Indexing (com.google.firebase.appindexing): records nothing.
package com.google.firebase.appindexing

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class Action private constructor(val actionType: String) {
    class Builder(private val actionType: String) {
        fun build(): Action = Action(actionType)
    }
}

class FirebaseUserActions private constructor() {
    /**
     * Completes at once without recording the action, unlike Firebase App Indexing.
     */
    fun start(action: Action): Task<Void?> = Tasks.forResult(null)

    companion object {
        @JvmStatic
        fun getInstance(context: Context): FirebaseUserActions = FirebaseUserActions()
    }
}
