/*
 * Opens the checkout screen for the signed-in "reader" with premium id 1 and amount 4. It then
 * checks four things: the plan title shown, the toast saying Google Pay is unavailable, the hidden
 * Pay button, and that the stub server still records no subscription for the user.
 */
package com.bramelix.app.mobile.v3

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bramelix.app.mobile.v3.activity.CheckoutActivity
import com.bramelix.app.mobile.v3.start.AppHost
import com.bramelix.app.mobile.v3.util.Constant
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CheckoutTest {
    private val server = AppHost.startServer()

    @After fun stop() = server.stop()

    @Test
    fun googlePayCheckoutShowsPlanAndSaysNotAvailable() {
        AppHost.signIn(server)
        // Both extras are ints; the screen reads the plan from them, and the server fills the plan
        // layout.
        val intent = Intent(AppHost.context, CheckoutActivity::class.java)
            .putExtra(Constant.PARAM_PREMIUM_ID, 1).putExtra(Constant.PARAM_AMOUNT, 4)
        val checkout = AppHost.launch(CheckoutActivity::class.java, intent)
        val plan = checkout.findViewById<ViewGroup>(R.id.layoutCheckout)
        // The plan rows arrive asynchronously, so the test waits for a first child before reading
        // its title.
        assertTrue(AppHost.idleUntil { plan.childCount > 0 })
        assertEquals("Monthly", plan.getChildAt(0).findViewById<TextView>(R.id.txtTitle).text.toString())
        assertEquals("Unfortunately, Google Pay is not available on this device", ShadowToast.getTextOfLatestToast())
        // This only requires the button not to be VISIBLE, so either INVISIBLE or GONE passes.
        assertTrue(checkout.findViewById<View>(R.id.btnPay).visibility != View.VISIBLE)
        // The server's user list is read directly; a null subscription shows that the checkout
        // bought nothing.
        assertNull(server.users.first { it.username == "reader" }.subscription)
    }
}
