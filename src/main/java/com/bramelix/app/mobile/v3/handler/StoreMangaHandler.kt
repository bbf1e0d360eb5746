/*
 * Subclasses CustomRunnable, overriding its run and execute methods, and takes a stage string when
 * constructed.
 */
package com.bramelix.app.mobile.v3.handler

import com.bramelix.app.mobile.v3.bean.RunnableResult
import com.bramelix.app.mobile.v3.runnable.CustomRunnable

class StoreMangaHandler(stage: String): CustomRunnable() {
    override fun run() {
        TODO("Not yet implemented")
    }

    override fun execute(resp: RunnableResult) {
        TODO("Not yet implemented")
    }

}
