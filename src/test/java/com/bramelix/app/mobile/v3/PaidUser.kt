package com.bramelix.app.mobile.v3

import com.bramelix.app.mobile.v3.util.DateUtil
import server.ApiServer
import server.Subscription
import java.util.Date

/**
 * Test code only: makes a user of the replacement server paid, which the billing side never does here
 * (its payment endpoints always answer unpaid).
 */
object PaidUser {
    /** Gives [username] the catalog's 30-day "Monthly" plan from now; returns what the session will carry. */
    fun grant(server: ApiServer, username: String): Subscription {
        val now = Date()
        return Subscription("Monthly", DateUtil.formatSystemDate(now), DateUtil.formatSystemDate(Date(now.time + 30 * 86_400_000L)),
            listOf("NO_ADS", "ADULT_FILTER"))
            .also { s -> synchronized(server) { server.users.first { it.username == username }.subscription = s } }
    }
}
