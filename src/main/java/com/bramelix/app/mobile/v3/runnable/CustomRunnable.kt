/*
 * Runnable that also accepts a RunnableResult through execute.
 */
package com.bramelix.app.mobile.v3.runnable

import com.bramelix.app.mobile.v3.bean.RunnableResult

abstract class CustomRunnable : Runnable {

    public abstract fun execute(resp: RunnableResult);

}
