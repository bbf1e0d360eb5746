/*
 * Launches MainActivity and checks that the first child of its content layout is a TextView
 * showing the app name string.
 */
package com.bramelix.app.mobile.v3

import android.view.ViewGroup
import android.widget.TextView
import com.bramelix.app.mobile.v3.activity.MainActivity
import com.bramelix.app.mobile.v3.start.AppHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun mainActivityShowsItsLayout() {
        val main = AppHost.launch(MainActivity::class.java)
        val layout = main.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        assertEquals(main.getString(R.string.app_name), (layout.getChildAt(0) as TextView).text.toString())
    }
}
