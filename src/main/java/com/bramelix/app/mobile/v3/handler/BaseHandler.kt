package com.bramelix.app.mobile.v3.handler

import java.io.InputStream

abstract class BaseHandler (var requestStage: String){

    /**
     * One overload takes streamed bodies, such as page pictures; the other takes text bodies.
     * retry is the retry count for the request.
     */
    abstract fun execute(response: InputStream?, isTimeout: Boolean, retry: Int)
    abstract fun execute(response: String?, isTimeout: Boolean, retry: Int)
}
