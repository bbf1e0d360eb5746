/*
 * Posts an API response, text or stream, to the requesting fragment's apiHandler on its activity's
 * UI thread, along with the stage and apiStorage. currentFragment must be a BaseFragment.
 */
package com.bramelix.app.mobile.v3.handler

import androidx.fragment.app.Fragment

import com.bramelix.app.mobile.v3.activity.ui.BaseFragment
import com.bramelix.app.mobile.v3.bean.ApiStorage

import java.io.InputStream

class FragmentHandler(
    requestStage: String,
    var currentFragment: Fragment,
    var apiStorage: ApiStorage?
) : BaseHandler(requestStage) {


    override fun execute(response: String?, isTimeout: Boolean, retry: Int) {
        try {
            // requireActivity throws once the fragment is detached, and the surrounding catch then
            // drops the response.
            currentFragment.requireActivity().runOnUiThread {
                (currentFragment as BaseFragment).apiHandler(requestStage, response, apiStorage)
            }
        } catch (e: Exception) {
        }
    }

    override fun execute(response: InputStream?, isTimeout: Boolean, retry: Int) {
        try {
            currentFragment.requireActivity().runOnUiThread {
                (currentFragment as BaseFragment).apiHandler(requestStage, response, apiStorage)
            }
        }
        catch (e: Exception){
        }
    }


}
