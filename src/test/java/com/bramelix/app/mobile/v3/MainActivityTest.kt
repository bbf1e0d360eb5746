package com.bramelix.app.mobile.v3

import com.bramelix.app.mobile.v3.activity.MainActivity
import com.bramelix.app.mobile.v3.start.AppHost
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun mainActivityShowsItsLayout() {
        val main = AppHost.launch(MainActivity::class.java)
        assertEquals(R.layout.activity_main, shadowOf(main).contentViewResourceId)
    }
}
