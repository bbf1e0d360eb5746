package com.bramelix.app.mobile.v3.handler

import java.io.InputStream

/**
 * Base handler.
 */
abstract class BaseHandler (var requestStage: String){

    /**
     * One overload takes streamed bodies, such as page pictures; the other takes text bodies.
     * counterRetry is the retry count for the request.
     */
    abstract fun execute(response: InputStream?, isTimeout: Boolean, counterRetry: Int)
    abstract fun execute(response: String?, isTimeout: Boolean, counterRetry: Int)
}
