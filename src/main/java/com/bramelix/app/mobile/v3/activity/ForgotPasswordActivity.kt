/*
 * Runs the first step of a password reset: it collects an email address and posts it to the
 * forgot-request endpoint through the inherited callApi. The string apiHandler parses the reply as
 * ResponseForgotPassword and acts only on the forgot-request stage. On success it opens
 * OtpForgotPasswordActivity with the email. On failure it shows an error. The back button returns
 * to LoginEmailActivity.
 */
package com.bramelix.app.mobile.v3.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import com.google.gson.Gson
import com.bramelix.app.mobile.v3.R
import com.bramelix.app.mobile.v3.bean.ApiStorage
import com.bramelix.app.mobile.v3.bean.DataRunnable
import com.bramelix.app.mobile.v3.bean.RoomResult
import com.bramelix.app.mobile.v3.bean.request.RequestForgotPassword
import com.bramelix.app.mobile.v3.bean.response.BaseResponse
import com.bramelix.app.mobile.v3.bean.response.ResponseForgotPassword
import com.bramelix.app.mobile.v3.util.Constant
import org.apache.commons.lang3.StringUtils
import java.io.InputStream

class ForgotPasswordActivity : BaseActivity() {

    /**
     * The email field is read twice: once when the request is built and again in
     * successRequestForgot, so the extra carries whatever the field holds when the reply arrives.
     */
    lateinit var inputEmail: EditText

    lateinit var btnSubmit: Button

    lateinit var btnBack: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyTheme()
        setContentView(R.layout.activity_forgot_password)
        // Any exception thrown while the views are looked up and wired is caught and dropped, so
        // onCreate still completes.
        try {
            initComponent()
        } catch (e: Exception) {
            // pass
        }
    }

    fun initComponent() {
        inputEmail = findViewById(R.id.inputEmail)
        btnSubmit = findViewById(R.id.btnNext)
        btnBack = findViewById(R.id.btnBack)
        btnSubmit.setOnClickListener {
            // Only the first of the five request slots, the email, is filled for this stage; the
            // other four stay null.
            val body = RequestForgotPassword(
                inputEmail.text.toString(),
                null,
                null,
                null,
                null
            )
            // The stage constant tags this call so that apiHandler can tell its reply apart by
            // comparing requestStage.
            callApi(
                Constant.ENDPOINT_API_FORGOT_REQUEST,
                Constant.METHOD_POST,
                Constant.REQUEST_STAGE_FORGOT_REQUEST,
                null,
                body,
                null
            )
        }
        // finish() takes this screen off the back stack, so pressing back on the login screen does
        // not return here.
        btnBack.setOnClickListener{
            val intent = Intent(applicationContext, LoginEmailActivity::class.java)
            startActivity(intent)
            finish()
        }
    }

    override fun databaseHandler(roomResult: RoomResult) {
        TODO("Not yet implemented")
    }

    override fun apiHandler(requestStage: String, response: String?, apiStorage: ApiStorage?) {
        try {
            // The reply is parsed before the stage is checked; if response is null, Gson returns
            // null and reading success throws, which falls into the catch below.
            val resp = Gson().fromJson(response, ResponseForgotPassword::class.java)
            // The stage is matched without regard to case; a reply for any other stage is parsed
            // but otherwise ignored.
            if (StringUtils.equalsIgnoreCase(Constant.REQUEST_STAGE_FORGOT_REQUEST, requestStage)) {
                if (resp.success) {
                    successRequestForgot(resp)
                } else {
                    failedRequestForgot(resp)
                }
            }
        } catch (e: Exception) {
            // Any parse or handling failure shows a generic error built from a failed BaseResponse
            // with no message and no fallback text.
            showError(BaseResponse(false, null), null)
        }
    }

    override fun apiHandler(
        requestStage: String,
        response: InputStream?,
        apiStorage: ApiStorage?
    ) {
        TODO("Not yet implemented")
    }

    override fun runnableHandler(requestStage: String, data: DataRunnable) {
        TODO("Not yet implemented")
    }

    override fun addPage() {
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

    /**
     * resp is not read; only the entered email is passed on, under the "email" extra, and finish()
     * keeps back navigation from returning to this screen.
     */
    fun successRequestForgot(resp: ResponseForgotPassword) {
        val intent = Intent(applicationContext, OtpForgotPasswordActivity::class.java)
        intent.putExtra(
            "email",
            inputEmail.text.toString()
        )
        startActivity(intent)
        finish()
    }

    fun failedRequestForgot(resp: ResponseForgotPassword) {
        // The server response goes to showError together with a fixed fallback message.
        showError(resp, "Failed to request forgot password")
    }

    override fun loadMoreData() {
        TODO("Not yet implemented")
    }

    override fun refreshDownloadStatus(stage: String?, message: String?) {
        TODO("Not yet implemented")
    }
}
