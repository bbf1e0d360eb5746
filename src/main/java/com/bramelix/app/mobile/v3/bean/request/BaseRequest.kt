package com.bramelix.app.mobile.v3.bean.request

/**
 * Must stay open, since Kotlin classes are final by default and every request bean subclasses it.
 */
open class BaseRequest {
}
