/*
 * Drives the account screens in Robolectric against a local ApiServer and checks the toasts the
 * app shows and the screens it opens. Each test gets a fresh server when the class is
 * instantiated, and stop shuts it down afterwards. The file-level helpers fill fields, click a
 * view and follow the app with AppHost.run until it leaves the screen, or wait for a toast. logIn
 * returns the login screen itself when a toast ends the run first, which lets a test tell a
 * rejected login from one that reaches Home.
 */
package com.bramelix.app.mobile.v3

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.bramelix.app.mobile.v3.activity.ForgotPasswordActivity
import com.bramelix.app.mobile.v3.activity.HomeActivity
import com.bramelix.app.mobile.v3.activity.LoginEmailActivity
import com.bramelix.app.mobile.v3.activity.OtpForgotPasswordActivity
import com.bramelix.app.mobile.v3.activity.RegisterActivity
import com.bramelix.app.mobile.v3.start.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import server.ApiServer
import server.User

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * JUnit creates a new instance for each test method, so every test starts with its own server,
     * user list and log.
     */
    private val server: ApiServer = AppHost.startServer()

    @After
    fun stop() = server.stop()

    @Test
    fun registerThenLogin() {
        val register = next(AppHost.launch(LoginEmailActivity::class.java), R.id.txtRegister)
        type(register, R.id.inputUsername to "newbie", R.id.inputPassword to "pw1234",
            R.id.inputRepeatPassword to "pw1234", R.id.inputEmail to "newbie@example.com")
        val login = next(register, R.id.btnRegister)
        assertTrue(login is LoginEmailActivity)
        assertEquals("Account has been created, please login to your new account", ShadowToast.getTextOfLatestToast())
        assertTrue(logIn(login, "newbie", "pw1234") is HomeActivity)
    }

    @Test
    fun forgotPasswordResetsWithMailedOtp() {
        // Seeded directly on the server so the reset flow can find an account by this e-mail.
        server.users += User(1, "reader", "old123", "reader@example.com")
        val forgot = next(AppHost.launch(LoginEmailActivity::class.java), R.id.txtForgotPassword)
        type(forgot, R.id.inputEmail to "reader@example.com")
        val otp = next(forgot, R.id.btnNext)
        // The code is taken from the server's last log line, after its final ": ", so this relies
        // on the mailed OTP being the latest entry logged.
        type(otp, R.id.inputOtp to server.log.last().substringAfterLast(": "))
        val form = next(otp, R.id.btnNext)
        type(form, R.id.inputPassword to "new456", R.id.inputRepeatPassword to "new456")
        val login = next(form, R.id.btnSubmit)
        assertEquals("Successfully reset password", ShadowToast.getTextOfLatestToast())
        assertTrue(logIn(login, "reader", "new456") is HomeActivity)
    }

    @Test
    fun failuresShowServerMessage() {
        server.users += User(1, "reader", "secret1", "reader@example.com")
        val login = AppHost.launch(LoginEmailActivity::class.java)
        // A wrong password shows a toast and starts nothing, so logIn's run stops on the toast and
        // returns the same login activity.
        assertEquals(login, logIn(login, "reader", "wrong"))
        assertEquals("Wrong username or password", ShadowToast.getTextOfLatestToast())

        val register = AppHost.launch(RegisterActivity::class.java)
        type(register, R.id.inputUsername to "reader", R.id.inputPassword to "pw1234",
            R.id.inputRepeatPassword to "pw1234", R.id.inputEmail to "other@example.com")
        clickAndWait(register, R.id.btnRegister)
        assertEquals("Username is already taken", ShadowToast.getTextOfLatestToast())

        val forgot = AppHost.launch(ForgotPasswordActivity::class.java)
        type(forgot, R.id.inputEmail to "reader@example.com")
        val otp = next(forgot, R.id.btnNext)
        assertTrue(otp is OtpForgotPasswordActivity)
        type(otp, R.id.inputOtp to "wrong")
        clickAndWait(otp, R.id.btnNext)
        assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast())
        // nextStarted consumes the queue; null here means the rejected OTP started no screen.
        assertEquals(null, AppHost.nextStarted())
    }
}

private fun type(activity: Activity, vararg fields: Pair<Int, String>) =
    fields.forEach { (id, text) -> activity.findViewById<EditText>(id).setText(text) }

/** Clicks [id] and returns the screen the app opens next. */
private fun next(activity: Activity, id: Int): Activity {
    activity.findViewById<View>(id).performClick()
    // Keeps launching each started activity until the current one is not the clicked screen; if
    // nothing starts before the timeout, the clicked activity itself is returned.
    return AppHost.run(activity) { it !== activity }.last()
}

/** Clicks [id] and waits for the server's answer to be shown. */
private fun clickAndWait(activity: Activity, id: Int) {
    // Clearing first makes the wait see only a toast raised by this click, not one left by an
    // earlier step.
    ShadowToast.reset()
    activity.findViewById<View>(id).performClick()
    AppHost.idleUntil { ShadowToast.getTextOfLatestToast() != null }
}

/** Logs in on the e-mail login screen; returns Home, or [login] when the app stays there. */
private fun logIn(login: Activity, username: String, password: String): Activity {
    type(login, R.id.inputUsername to username, R.id.inputPassword to password)
    // Reset so a toast from an earlier step cannot end the run below at once.
    ShadowToast.reset()
    login.findViewById<View>(R.id.btnLogin).performClick()
    // Stops on whichever comes first within 10 s: Home with rows in its recent-upload table, or
    // any toast.
    return AppHost.run(login, 10000) {
        (it is HomeActivity && AppHost.homeLoaded(it)) || ShadowToast.getTextOfLatestToast() != null
    }.last()
}
