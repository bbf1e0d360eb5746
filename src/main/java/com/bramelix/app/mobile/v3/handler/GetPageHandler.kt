/*
 * Hands a database result to each receiver that is set: a fragment and an activity handle it on
 * the UI thread, and a runnable gets a RunnableResult built from it.
 */
package com.bramelix.app.mobile.v3.handler

import com.bramelix.app.mobile.v3.activity.BaseActivity
import com.bramelix.app.mobile.v3.activity.ui.BaseFragment
import com.bramelix.app.mobile.v3.bean.Chapter
import com.bramelix.app.mobile.v3.bean.RoomResult
import com.bramelix.app.mobile.v3.bean.RunnableResult
import com.bramelix.app.mobile.v3.model.ChapterModel
import com.bramelix.app.mobile.v3.runnable.CustomRunnable
import com.bramelix.app.mobile.v3.runnable.handler.BaseDatabaseHandler

class GetPageHandler(
    var stage: String,
    var fragment: BaseFragment?,
    var activity: BaseActivity?,
    var runnable: CustomRunnable?
) :
    BaseDatabaseHandler(
        stage
    ) {
    override fun execute(stage: String, result: RoomResult) {
        // requireActivity throws if the fragment is no longer attached, so the fragment must still
        // be attached when the result arrives.
        fragment?.let { frag ->
            frag.requireActivity().runOnUiThread {
                frag.databaseHandler(result)
            }
        }
        activity?.let { act ->
            act.runOnUiThread {
                act.databaseHandler(result)
            }
        }
        // Runs on the calling thread rather than the UI thread, and copies the chapter only when
        // the result carries one.
        runnable?.let { jobRun ->
            val jobResult = RunnableResult(stage)
            jobResult.pages = result.pages
            result.chapter?.let {
                jobResult.chapter = Chapter(it)
            }
            jobRun.execute(jobResult)
        }
    }
}
