/*
 * Logs the user out as soon as its view is built. It reads the stored session, sends the logout
 * request with it, and when the logout reply arrives it clears that session and restarts at
 * MainActivity. Control runs from onCreateView into initComponent, out through callApi, and back
 * into apiHandler, which checks the request stage before acting. The session preference file is
 * the shared state: it is read before the call and wiped after it.
 */
package com.bramelix.app.mobile.v3.activity.ui.home

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.bramelix.app.mobile.v3.R
import com.bramelix.app.mobile.v3.activity.MainActivity
import com.bramelix.app.mobile.v3.activity.ui.BaseFragment
import com.bramelix.app.mobile.v3.bean.ApiStorage
import com.bramelix.app.mobile.v3.bean.DataRunnable
import com.bramelix.app.mobile.v3.bean.RoomResult
import com.bramelix.app.mobile.v3.bean.response.BaseResponse
import com.bramelix.app.mobile.v3.util.Constant
import com.bramelix.app.mobile.v3.util.SessionLoader
import java.io.InputStream
import org.apache.commons.lang3.StringUtils

class LogoutFragment : BaseFragment() {

    private var viewModel: LogoutViewModel? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_logout, container, false)
        // Setup, and with it the logout request, runs on every view creation, so coming back to
        // this fragment sends the request again.
        initComponent(rootView)
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This runs after onCreateView, so viewModel is still null while initComponent runs.
        viewModel = ViewModelProvider(this).get(LogoutViewModel::class.java)
    }

    fun initComponent(view: View) {
        // The session is read from the same preference name and mode that apiHandler later clears,
        // so both places must keep using these constants.
        val session =
            SessionLoader.getSession(
                requireActivity().getSharedPreferences(
                    Constant.PREF_SESSION,
                    Constant.PREF_MODE
                )
            )
        // apiHandler acts only when it receives this same stage tag, so the two must stay equal.
        callApi(
            Constant.ENDPOINT_API_LOGOUT,
            Constant.METHOD_GET,
            Constant.REQUEST_STAGE_LOGOUT,
            session,
            null,
            null
        )
    }

    override fun apiHandler(requestStage: String, response: String?, apiStorage: ApiStorage?) {
        try {
            val respData = Gson().fromJson(response, BaseResponse::class.java)
            if (StringUtils.equalsIgnoreCase(Constant.REQUEST_STAGE_LOGOUT, requestStage)) {
                val pref =
                    requireActivity().getSharedPreferences(Constant.PREF_SESSION, Constant.PREF_MODE)
                // The session is cleared before navigating, so MainActivity starts with no stored
                // session.
                SessionLoader.clearSession(pref)
                // runOnUiThread runs startMain at once when already on the UI thread and otherwise
                // posts it there, where activity starts and finishes belong.
                requireActivity().runOnUiThread(Runnable { startMain() })
            }
        } catch (e: Exception) {

        }
    }

    override fun apiHandler(
        requestStage: String,
        response: InputStream?,
        apiStorage: ApiStorage?
    ) {
        TODO("Not yet implemented")
    }

    override fun databaseHandler(roomResult: RoomResult) {
        TODO("Not yet implemented")
    }

    override fun toFirstPage() {
        TODO("Not yet implemented")
    }

    override fun toPrevPage() {
        TODO("Not yet implemented")
    }

    override fun toNextPage() {
        TODO("Not yet implemented")
    }

    override fun toLastPage() {
        TODO("Not yet implemented")
    }

    override fun refreshDownloadStatus() {
        TODO("Not yet implemented")
    }

    override fun dialogHandler(option: String) {
        TODO("Not yet implemented")
    }

    override fun runnableHandler(requestStage: String, data: DataRunnable) {
        TODO("Not yet implemented")
    }

    override fun loadMoreData() {
        TODO("Not yet implemented")
    }

    override fun addPage() {
        TODO("Not yet implemented")
    }

    override fun returnPage() {
        TODO("Not yet implemented")
    }

    private fun startMain() {
        // Finishing the hosting activity after starting MainActivity keeps Back from returning to
        // the logged-out screen.
        val intent = Intent(requireContext(), MainActivity::class.java)
        startActivity(intent)
        requireActivity().finish()
    }

    companion object {
        fun newInstance() =
            LogoutFragment()
    }
}
