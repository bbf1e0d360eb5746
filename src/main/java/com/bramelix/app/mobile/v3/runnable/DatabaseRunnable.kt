/*
 * Base for database jobs; stage labels every result they report.
 */
package com.bramelix.app.mobile.v3.runnable

abstract class DatabaseRunnable(s: String) : Runnable {

    public var stage: String;

    init {
        stage = s;
    }
}
