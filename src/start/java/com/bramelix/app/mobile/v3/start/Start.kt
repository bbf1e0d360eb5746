package com.bramelix.app.mobile.v3.start

import com.bramelix.app.mobile.v3.activity.HomeActivity
import com.bramelix.app.mobile.v3.activity.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start: runs the app from its launcher to Home in Robolectric, against the replacement server.
 * `mvn -B test -Dtest=Start`; a PNG of each screen is saved under target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun run() {
        val server = AppHost.startServer()
        AppHost.registerStorage(File("target/storage"))
        try {
            val screens = AppHost.run(AppHost.launch(MainActivity::class.java), 60000) {
                it is HomeActivity && AppHost.homeLoaded(it)
            }
            screens.forEachIndexed { i, screen ->
                println("Screen ${i + 1}: ${screen.javaClass.simpleName}")
                AppHost.screenshot(screen, File("target/screens/${i + 1}-${screen.javaClass.simpleName}.png"))
            }
        } finally {
            server.stop()
        }
    }
}
