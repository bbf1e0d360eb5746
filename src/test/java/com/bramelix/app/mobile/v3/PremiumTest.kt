/*
 * Robolectric tests of the premium plan list and the PayPal, iPaymu and Midtrans checkout screens,
 * each run against its own server from AppHost. Most tests sign in, open the plan list through the
 * menu with openPremium, and then either check the plans and what a tap starts, or launch a
 * checkout activity with planIntent and watch it load. PaidUser.grant gives the session a
 * subscription where a test needs one. The payment tests end by checking that the user's
 * subscription on the server is still null, so none of these flows marks anyone as paid.
 */
package com.bramelix.app.mobile.v3

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.navigation.findNavController
import com.bramelix.app.mobile.v3.activity.HomeActivity
import com.bramelix.app.mobile.v3.activity.IPaymuCheckoutActivity
import com.bramelix.app.mobile.v3.activity.IPaymuCheckoutPendingActivity
import com.bramelix.app.mobile.v3.activity.LoginActivity
import com.bramelix.app.mobile.v3.activity.MidtransCheckoutActivity
import com.bramelix.app.mobile.v3.activity.PaypalCheckoutActivity
import com.bramelix.app.mobile.v3.start.AppHost
import com.bramelix.app.mobile.v3.util.Constant
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class PremiumTest {
    private val server = AppHost.startServer()

    @After fun stop() = server.stop()

    @Test
    fun premiumListsServerPlansAndTapOpensPaypal() {
        val home = AppHost.signIn(server)
        // Row 0 is the Monthly plan and row 1 is Lifetime; the assertions below use these fixed
        // indices.
        val plans = openPremium(home)
        val lifetime = plans.getChildAt(1)
        assertEquals(listOf("Monthly", "Lifetime"), (0 until plans.childCount).map { text(plans.getChildAt(it), R.id.txtTitle) })
        assertEquals("30 days", text(plans.getChildAt(0), R.id.txtDuration))
        assertEquals(home.getString(R.string.label_lifetime), text(lifetime, R.id.txtDuration))
        // Only the end of the text is checked, so whatever comes before the amount is left open.
        assertTrue(text(lifetime, R.id.txtPrice).endsWith("29.99"))
        assertTrue(text(lifetime, R.id.txtOriginalPrice).endsWith("39.99"))
        assertEquals("No ads", text(lifetime.findViewById<ViewGroup>(R.id.layoutFeatures).getChildAt(0), R.id.txtFeature))
        lifetime.performClick()
        // The tap must have started something; the !! fails the test at this point if nothing was
        // started.
        val started = AppHost.nextStarted()!!
        assertEquals(PaypalCheckoutActivity::class.java.name, started.component?.className)
        // The intent carries the plan's id, not its row: tapping row 1 (Lifetime) passes 2.
        assertEquals(2, started.getIntExtra(Constant.PARAM_PREMIUM_ID, 0))
    }

    @Test
    fun guestTappingPlanIsSentToLogin() {
        // The app is started without signing in, so the tap comes from a guest.
        val plans = openPremium(AppHost.startApp())
        plans.getChildAt(0).performClick()
        assertEquals(LoginActivity::class.java.name, AppHost.nextStarted()?.component?.className)
    }

    @Test
    fun subscribedPlanShowsBadgeAndNoPlanOpensCheckout() {
        val home = AppHost.signIn(server)
        // The subscription is granted after sign-in but before the plan list opens, so the list is
        // built for a subscribed session.
        val sub = PaidUser.grant(server, "reader")
        val plans = openPremium(home)
        // openPremium waits only for two rows, so this waits again until the badge on the
        // subscribed plan is shown.
        assertTrue(AppHost.idleUntil { plans.childCount == 2 && plans.getChildAt(0).findViewById<View>(R.id.layoutSubscribed).visibility == View.VISIBLE })
        // The expiry line is the label, one space, and the expiry_time that grant stored.
        assertEquals(home.getString(R.string.label_subscribed_for) + " " + sub.expiry_time, text(plans.getChildAt(0), R.id.txtExpiry))
        assertTrue(plans.getChildAt(1).findViewById<View>(R.id.layoutSubscribed).visibility != View.VISIBLE)
        plans.getChildAt(1).performClick()
        // A tap on another plan while subscribed starts no activity at all.
        assertNull(AppHost.nextStarted())
    }

    @Test
    fun checkoutDestinationShowsPlanAndNoGooglePay() {
        val home = AppHost.signIn(server)
        PaidUser.grant(server, "reader") // the fragment loads its plan only for a session with a subscription
        openPremium(home)
        // This goes straight to the checkout destination with plan id 2 (Lifetime), without
        // tapping a plan.
        home.findNavController(R.id.nav_host_fragment_content_home)
            .navigate(R.id.action_nav_premium_to_nav_checkout, Bundle().apply { putInt(Constant.PARAM_PREMIUM_ID, 2) })
        // The lambda assigns plan on every poll, so the view found in the last successful poll is
        // still available after the wait.
        var plan: ViewGroup? = null
        assertTrue(AppHost.idleUntil { plan = home.findViewById(R.id.layoutCheckout); (plan?.childCount ?: 0) > 0 })
        assertEquals("Lifetime", text(plan!!.getChildAt(0), R.id.txtTitle))
        // The pay button must not be visible on this screen.
        assertTrue(home.findViewById<View>(R.id.btnPay).visibility != View.VISIBLE)
    }

    @Test
    fun paymentsDisabledByServerDisablePaypalPay() {
        AppHost.signIn(server)
        // The flag is changed before the activity launches, so the screen reads the disabled state
        // when it loads.
        server.maintenance.payment_enabled = false
        val paypal = AppHost.launch(PaypalCheckoutActivity::class.java, planIntent(PaypalCheckoutActivity::class.java, 1))
        assertTrue(AppHost.idleUntil { !paypal.findViewById<View>(R.id.btnPay).isEnabled })
    }

    @Test
    fun paypalPayOpensCheckoutPageAndStaysPendingUnpaid() {
        val plans = openPremium(AppHost.signIn(server))
        plans.getChildAt(0).performClick()
        // A controller is built here instead of using AppHost.launch, so the test can drive the
        // lifecycle later.
        val controller = Robolectric.buildActivity(PaypalCheckoutActivity::class.java, AppHost.nextStarted()).setup()
        val paypal = controller.get()
        assertTrue(AppHost.idleUntil { paypal.findViewById<ViewGroup>(R.id.layoutPremium).childCount > 0 })
        assertEquals("Monthly", text(paypal.findViewById<ViewGroup>(R.id.layoutPremium).getChildAt(0), R.id.txtTitle))
        paypal.findViewById<View>(R.id.btnPay).performClick()
        var browser: Intent? = null
        // The browser intent is started asynchronously, so the test polls for it while idling.
        assertTrue(AppHost.idleUntil { browser = AppHost.nextStarted(); browser != null })
        assertEquals(Intent.ACTION_VIEW, browser!!.action)
        // This is a real HTTP GET on the URL the app opened, answered by the test server.
        val page = URL(browser!!.dataString).readText()
        assertTrue(browser!!.dataString!!.startsWith(server.url + "/api/payment/paypal?user_token="))
        assertTrue(page, page.contains("Monthly"))
        // Cycling from pause back to resume mimics leaving for the browser and coming back; after
        // 1.5 s the screen must show pending, not completed.
        controller.pause().stop().restart().start().resume()
        AppHost.idleFor(1500)
        assertEquals(View.VISIBLE, paypal.findViewById<View>(R.id.layoutPending).visibility)
        assertTrue(paypal.findViewById<View>(R.id.layoutCompleted).visibility != View.VISIBLE)
        // The checkout ran without payment, so the server user still has no subscription.
        assertNull(server.users.first { it.username == "reader" }.subscription)
    }

    @Test
    fun ipaymuListsPlanAndChannelsAndChannelOpensPending() {
        AppHost.signIn(server)
        // The screen is launched directly with plan 2 (Lifetime).
        val ipaymu = AppHost.launch(IPaymuCheckoutActivity::class.java, planIntent(IPaymuCheckoutActivity::class.java, 2))
        val methods = ipaymu.findViewById<ViewGroup>(R.id.layoutPaymentMethod)
        assertTrue(AppHost.idleUntil { methods.childCount > 0 && ipaymu.findViewById<ViewGroup>(R.id.layoutCheckout).childCount > 0 })
        assertEquals("Lifetime", text(ipaymu.findViewById<ViewGroup>(R.id.layoutCheckout).getChildAt(0), R.id.txtTitle))
        // Next reveals the payment-method list, which is already filled but not yet shown.
        ipaymu.findViewById<View>(R.id.btnNext).performClick()
        assertEquals(View.VISIBLE, ipaymu.findViewById<View>(R.id.scrollPaymentMethod).visibility)
        assertEquals(listOf("Virtual Account", "QRIS"), (0 until methods.childCount).map { text(methods.getChildAt(it), R.id.txtMethodName) })
        val channels = methods.getChildAt(0).findViewById<ViewGroup>(R.id.layoutChannels)
        // The second channel under the first method (Virtual Account) is BNI.
        assertEquals("BNI", text(channels.getChildAt(1), R.id.txtName))
        channels.getChildAt(1).performClick()
        // follow turns the started intent into the running pending activity; the !! fails if it is
        // not that activity.
        val pending = AppHost.follow(AppHost.nextStarted(), IPaymuCheckoutPendingActivity::class.java)!!
        // The channel is passed in lower case even though its label reads BNI.
        assertEquals("bni", pending.intent.getStringExtra(Constant.PARAM_PAYMENT_CHANNEL))
        assertEquals(2, pending.intent.getIntExtra(Constant.PARAM_PREMIUM_ID, 0))
        // This only checks that the pending screen built its content view.
        assertTrue(pending.findViewById<View>(android.R.id.content) != null)
    }

    @Test
    fun midtransShowsCheckoutPageAndChangeCancelsOrderAndReloads() {
        AppHost.signIn(server)
        val midtrans = AppHost.launch(MidtransCheckoutActivity::class.java, planIntent(MidtransCheckoutActivity::class.java, 1))
        // The shadow WebView records what was handed to loadData.
        val web = shadowOf(midtrans.findViewById<WebView>(R.id.webView))
        assertTrue(AppHost.idleUntil { web.lastLoadData != null })
        // The page data is Base64 encoded, so html decodes it before searching it.
        val first = html(web.lastLoadData.data)
        assertTrue(first, first.contains("Monthly"))
        val change = midtrans.findViewById<View>(R.id.btnChange)
        assertTrue(AppHost.idleUntil { change.visibility == View.VISIBLE })
        change.performClick()
        // Change must load a page that differs from the first one.
        assertTrue(AppHost.idleUntil { html(web.lastLoadData.data) != first })
        assertTrue(html(web.lastLoadData.data).contains("Monthly"))
        // The order id is taken from the first page and must appear in the server log as
        // cancelled; for example, a page with "Order abc1" requires the log line "Midtrans order
        // abc1 cancelled".
        assertTrue(server.log.contains("Midtrans order ${Regex("Order (\\w+)").find(first)!!.groupValues[1]} cancelled"))
        assertNull(server.users.first { it.username == "reader" }.subscription)
    }

    /**
     * Opens the plan list from the menu and waits for exactly two rows, which every caller relies
     * on.
     */
    private fun openPremium(home: HomeActivity): LinearLayout {
        shadowOf(home).clickMenuItem(R.id.action_premium)
        var plans: LinearLayout? = null
        // The view is looked up again on each poll, because the fragment's layout may not exist at
        // the first check.
        assertTrue(AppHost.idleUntil { plans = home.findViewById(R.id.layoutPremium); (plans?.childCount ?: 0) == 2 })
        return plans!!
    }

    /**
     * Builds an explicit intent for a checkout activity that carries only the plan id.
     */
    private fun planIntent(cls: Class<out Activity>, id: Int) =
        Intent(AppHost.context, cls).putExtra(Constant.PARAM_PREMIUM_ID, id)

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    /**
     * Decodes with android.util.Base64 in DEFAULT mode.
     */
    private fun html(data: String) = String(Base64.decode(data, Base64.DEFAULT))
}
