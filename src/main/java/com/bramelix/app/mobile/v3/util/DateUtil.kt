/*
 * Thin wrappers over SimpleDateFormat using patterns from Constant. Each call builds a new
 * formatter in the default locale and time zone.
 */
package com.bramelix.app.mobile.v3.util

import java.text.SimpleDateFormat
import java.util.Date

object DateUtil {


    fun formatSystemDate(date: Date): String {

        val formatter = SimpleDateFormat(Constant.DATETIME_FORMAT_SYSTEM)

        return formatter.format(date)
    }

    fun formatInputDate(date: Date): String {

        val formatter = SimpleDateFormat(Constant.DATE_FORMAT_INPUT)

        return formatter.format(date)
    }

    fun parseDate(input: String, format: String): Date {
        val formatter = SimpleDateFormat(format)
        return formatter.parse(input)
    }

    fun timeElapsed(start: Date, end:Date): Long{
        // Result is in milliseconds, negative when end precedes start.
        val diff = end.time - start.time
        return diff
    }
}
