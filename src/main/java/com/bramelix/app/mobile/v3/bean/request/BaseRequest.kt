package com.bramelix.app.mobile.v3.bean.request

/**
 * Must stay open, since Kotlin classes are final by default and the request beans subclass it.
 */
open class BaseRequest {
}
