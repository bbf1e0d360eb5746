/*
 * A single smoke test that starts every activity in the app's own package and then inflates every
 * generated view binding, collecting each failure instead of stopping at the first one. Each
 * activity gets the extras it reads (extras). After it idles, the test looks for view fields that
 * are still null (unsetViews). The binding classes are listed from the source folder and inflated
 * by reflection, each on a fresh ErrorActivity. The test passes only when the joined fault list is
 * empty, so a failure prints every fault at once.
 */
package com.bramelix.app.mobile.v3

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import com.bramelix.app.mobile.v3.activity.ErrorActivity
import com.bramelix.app.mobile.v3.start.AppHost
import com.bramelix.app.mobile.v3.util.Constant
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.lang.reflect.Modifier

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    @Test
    fun everyActivityOpensAndEveryBindingInflates() {
        // The server is stopped in the finally block even if one of the loops throws.
        val server = AppHost.startServer()
        val faults = mutableListOf<String>()
        try {
            AppHost.startApp()
            val pm = AppHost.context.packageManager
            for (info in pm.getPackageInfo(AppHost.context.packageName, PackageManager.GET_ACTIVITIES).activities!!) {
                // Activities from libraries, outside the app package, are skipped.
                if (!info.name.startsWith(AppHost.context.packageName)) continue
                val cls = Class.forName(info.name).asSubclass(Activity::class.java)
                // Activities without a case in extras get an empty bundle.
                val intent = Intent(AppHost.context, cls).putExtras(extras(cls.simpleName))
                try {
                    val screen = Robolectric.buildActivity(cls, intent).setup().get()
                    // Idling lets any loading from the server finish before the view fields are
                    // checked.
                    AppHost.idleFor(1500)
                    unsetViews(screen).forEach { faults += "${cls.simpleName}.$it: view not found" }
                } catch (e: Throwable) {
                    faults += "${cls.simpleName}: $e"
                }
                // Called only for its effect; the intent this screen started is discarded.
                AppHost.nextStarted()
            }
            // The path is relative to the working directory, and sorting keeps the fault order
            // stable.
            File("src/main/java/com/bramelix/app/mobile/v3/databinding").list()!!.sorted().forEach { f ->
                val binding = Class.forName("com.bramelix.app.mobile.v3.databinding." + f.removeSuffix(".java"))
                try {
                    // A fresh screen each, since a binding may hold the nav host fragment.
                    val inflater = AppHost.launch(ErrorActivity::class.java).layoutInflater
                    // The static inflate(LayoutInflater) is called by reflection; invoke wraps
                    // failures, which is why the catch reports e.cause when there is one.
                    binding.getMethod("inflate", LayoutInflater::class.java).invoke(null, inflater)
                } catch (e: Throwable) {
                    faults += "${binding.simpleName}: ${e.cause ?: e}"
                }
            }
        } finally {
            server.stop()
        }
        // Comparing against an empty string makes a failure show every fault in the message.
        assertEquals("", faults.joinToString("\n"))
    }

    /** The extras each activity reads, as the app's own screens put them. */
    private fun extras(name: String) = Bundle().apply {
        // Names without a case here get no extras.
        when (name) {
            "MangaActivity" -> putInt(Constant.PARAM_MANGA_ID, 1)
            "ReadMangaActivity" -> { putInt(Constant.PARAM_MANGA_ID, 1); putLong(Constant.PARAM_CHAPTER_ID, 101L); putInt(Constant.PARAM_PAGE_NUMBER, 0) }
            "SearchResultActivity" -> putString(Constant.PARAM_KEYWORD, "a")
            "CheckoutActivity", "IPaymuCheckoutActivity" -> { putInt(Constant.PARAM_PREMIUM_ID, 1); putInt(Constant.PARAM_AMOUNT, 10) }
            "PaypalCheckoutActivity", "MidtransCheckoutActivity" -> putInt(Constant.PARAM_PREMIUM_ID, 1)
            "IPaymuCheckoutPendingActivity" -> { putString(Constant.PARAM_PAYMENT_METHOD, "va"); putString(Constant.PARAM_PAYMENT_CHANNEL, "bca"); putInt(Constant.PARAM_PREMIUM_ID, 1) }
            "OtpForgotPasswordActivity" -> putString("email", "reader@example.com")
            "FormForgotPasswordActivity" -> putString("token", "t")
            "UpdateAppActivity" -> putString(Constant.PARAM_URL_UPDATE, "http://127.0.0.1/update")
        }
    }

    /** The screen's lateinit view fields that its lookups left unset (a private field with a getter is a nullable property). */
    private fun unsetViews(screen: Activity) = screen.javaClass.declaredFields.toList()
        .filter { View::class.java.isAssignableFrom(it.type) }
        .filter { f -> !Modifier.isPrivate(f.modifiers) || screen.javaClass.methods.none { it.name == "get" + f.name.replaceFirstChar(Char::uppercase) } }
        .filter { it.isAccessible = true; it.get(if (Modifier.isStatic(it.modifiers)) null else screen) == null }
        .map { it.name }
}
