package com.bramelix.app.mobile.v3

import com.bramelix.app.mobile.v3.start.AppHost
import com.bramelix.app.mobile.v3.util.Constant
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

/**
 * Test code only: a network that answers every request with its own sign-in page instead of the app's
 * server, as a captive portal does.
 */
object SignInPage {
    /** Starts the page on this machine and points the app's api_url at it; the caller stops it. */
    fun start(): HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            val page = "<html><body>Sign in to use this network</body></html>".toByteArray()
            ex.responseHeaders.set("Content-Type", "text/html")
            ex.sendResponseHeaders(200, page.size.toLong())
            ex.responseBody.use { it.write(page) }
        }
        start()
        AppHost.context.getSharedPreferences(Constant.PREF_SETTINGS, Constant.PREF_MODE).edit()
            .putString(Constant.PARAM_API_URL, "http://127.0.0.1:${address.port}").commit()
    }
}
