// Stand-in for Google Pay's AutoResolveHelper: a payment task answers the activity's
// onActivityResult with RESULT_CANCELED (nothing paid).
package com.google.android.gms.wallet

import android.app.Activity
import android.content.Intent
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task

object AutoResolveHelper {
    const val RESULT_ERROR = 1

    @JvmStatic
    fun <T> resolveTask(task: Task<T>, activity: Activity, requestCode: Int) {
        task.addOnCompleteListener {
            Activity::class.java.getDeclaredMethod("onActivityResult", Int::class.java, Int::class.java, Intent::class.java)
                .apply { isAccessible = true }
                .invoke(activity, requestCode, Activity.RESULT_CANCELED, null)
        }
    }

    @JvmStatic
    fun getStatusFromIntent(data: Intent?): Status? = null
}
