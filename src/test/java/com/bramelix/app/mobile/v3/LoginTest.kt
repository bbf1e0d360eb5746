/*
 * Tests the login chooser, email, guest and Google sign-in, and logout against a local ApiServer.
 * After each sign-in, the session the app keeps in its session preferences is looked up in the
 * server's session table. Each test clicks buttons through the file's click helper, then either
 * waits for a toast or runs the activity chain until a loaded Home is reached. Results are checked
 * on the server side: whether the session exists and whether it carries a username, a guest code
 * or a Gmail address.
 */
package com.bramelix.app.mobile.v3

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import com.bramelix.app.mobile.v3.activity.HomeActivity
import com.bramelix.app.mobile.v3.activity.LoginActivity
import com.bramelix.app.mobile.v3.activity.LoginEmailActivity
import com.bramelix.app.mobile.v3.activity.MainActivity
import com.bramelix.app.mobile.v3.start.AppHost
import com.bramelix.app.mobile.v3.util.Constant
import com.bramelix.app.mobile.v3.util.MangaPageHistoryUtil
import com.bramelix.app.mobile.v3.util.SessionLoader
import com.google.android.gms.auth.api.signin.SignInStandInActivity
import com.google.android.material.navigation.NavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.ApiServer

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val server: ApiServer = AppHost.startServer()

    @After
    fun stop() = server.stop()

    @Test
    fun chooserNeedsTermsAndFacebookIsComingSoon() {
        val login = AppHost.launch(LoginActivity::class.java)
        // Without the terms box checked, each of the four buttons must only show the terms error
        // toast.
        for (button in listOf(R.id.btnLoginWithEmail, R.id.btnLoginGoogle, R.id.btnLoginFacebook, R.id.btnLoginGuest)) {
            ShadowToast.reset()
            click(login, button)
            assertEquals(login.getString(R.string.error_toc_must_be_checked), ShadowToast.getTextOfLatestToast())
        }
        AppHost.idleFor(500)
        // Nothing was started and no user was created, so all four refusals happened before any
        // request.
        assertNull(AppHost.nextStarted())
        assertTrue(server.users.isEmpty())
        login.findViewById<CheckBox>(R.id.checkToc).isChecked = true
        click(login, R.id.btnLoginFacebook)
        // With the terms accepted, Facebook still only shows a toast, while email login moves on
        // to its own screen.
        assertEquals("Facebook login is coming soon!", ShadowToast.getTextOfLatestToast())
        click(login, R.id.btnLoginWithEmail)
        assertEquals(LoginEmailActivity::class.java.name, AppHost.nextStarted()?.component?.className)
    }

    @Test
    fun continueAsGuestOpensHome() {
        val login = AppHost.launch(LoginActivity::class.java)
        login.findViewById<CheckBox>(R.id.checkToc).isChecked = true
        click(login, R.id.btnLoginGuest)
        val home = AppHost.run(login) { it is HomeActivity && AppHost.homeLoaded(it) }.last()
        assertTrue(home is HomeActivity)
        // The session the app stored must exist on the server, and the guest code the app saved
        // must be that session's.
        val guest = server.sessions[session()]!!
        assertEquals(guest.guestCode, SessionLoader.retrieveGuestCode(prefs()))
    }

    @Test
    fun emailLoginStoresSessionAndOpensHome() {
        AppHost.signIn(server)
        assertEquals("reader", server.sessions[session()]?.username)
    }

    @Test
    fun emailLoginAnsweredByNoServerSaysSo() {
        val page = SignInPage.start()
        try {
            val login = AppHost.launch(LoginEmailActivity::class.java)
            login.findViewById<EditText>(R.id.inputUsername).setText("reader")
            login.findViewById<EditText>(R.id.inputPassword).setText("secret1")
            click(login, R.id.btnLogin)
            // With a SignInPage running, email login ends in a generic toast and starts no screen.
            assertTrue(AppHost.idleUntil { ShadowToast.getTextOfLatestToast() == "Something went wrong" })
            assertNull(AppHost.nextStarted())
        } finally {
            page.stop(0)
        }
    }

    @Test
    fun googleSignInLogsInWithAccountEmail() {
        val login = AppHost.launch(LoginActivity::class.java)
        login.findViewById<CheckBox>(R.id.checkToc).isChecked = true
        click(login, R.id.btnLoginGoogle)
        val request = shadowOf(login).nextStartedActivityForResult
        val picker = AppHost.launch(SignInStandInActivity::class.java, request.intent)
        picker.findViewById<EditText>(android.R.id.edit).setText("fan@gmail.com")
        click(picker, android.R.id.button1)
        // Feeding the picker's result code and intent back to the login screen completes the flow
        // as if the picker had returned.
        shadowOf(login).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        val home = AppHost.run(login) { it is HomeActivity && AppHost.homeLoaded(it) }.last()
        assertTrue(home is HomeActivity)
        assertEquals("fan@gmail.com", server.sessions[session()]?.gmail)
    }

    @Test
    fun logoutEndsSessionAndRestartsStartupWithNoHistoryLeft() {
        MangaPageHistoryUtil.map.clear() // a new process starts with none
        AppHost.signIn(server)
        // A server history record at page 5 of manga 2 is added after sign-in, and the assertion
        // below expects the next Home load to have brought it into MangaPageHistoryUtil.
        server.users.first { it.username == "reader" }.history[2] = com.google.gson.JsonParser.parseString(
            "{\"manga_id\":2,\"page_id\":5,\"history_time\":\"2024-01-02 10:00:00\"}").asJsonObject
        val home = AppHost.startApp()
        assertEquals(5L, MangaPageHistoryUtil.getHistory(2)?.page_id)
        val old = session()
        val menu = home.findViewById<NavigationView>(R.id.nav_view).menu
        assertTrue(menu.findItem(R.id.nav_logout).isVisible)
        menu.performIdentifierAction(R.id.nav_logout, 0)
        // Logout must finish Home, and by then the server has dropped the old session.
        assertTrue(AppHost.idleUntil { home.isFinishing })
        assertFalse(server.sessions.containsKey(old))
        // The run must pass through MainActivity again and stop at a new loaded Home, not the
        // finished one.
        val screens = AppHost.run(home) { it is HomeActivity && it !== home && AppHost.homeLoaded(it) }
        assertTrue(screens.any { it is MainActivity })
        assertTrue(screens.last() is HomeActivity)
        // The new session has no username and no history, and no local page history for manga 2 is
        // left.
        assertNull(server.sessions.getValue(session()!!).username)
        assertTrue(server.sessions.getValue(session()!!).history.isEmpty())
        assertNull(MangaPageHistoryUtil.getHistory(2))
    }

    private fun prefs() = AppHost.context.getSharedPreferences(Constant.PREF_SESSION, Constant.PREF_MODE)
    private fun session() = SessionLoader.getSession(prefs())
}

/**
 * File-private, so it does not clash with InfoScreensTest's own click, which returns the started
 * intent.
 */
private fun click(activity: Activity, id: Int) {
    activity.findViewById<View>(id).performClick()
}
