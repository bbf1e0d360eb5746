/*
 * Runs the last step of a password reset. It reads an optional "token" extra from the launching
 * intent and collects a new password twice. It then posts both passwords with the token to the
 * forgot-reset endpoint through the inherited callApi. The string apiHandler parses the reply as
 * ResponseForgotPassword and acts only on the reset stage: on success it returns to
 * LoginEmailActivity with a toast, and otherwise it calls showError. The two password fields are
 * not compared here; both are sent exactly as typed.
 */
package com.bramelix.app.mobile.v3.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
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

class FormForgotPasswordActivity : BaseActivity() {

    /**
     * The token stays null when the launching intent has no "token" extra; in that case null is
     * sent as the request's token.
     */
    var token: String? = null

    lateinit var inputPassword: EditText

    lateinit var inputRepeatPassword: EditText

    lateinit var btnSubmit: Button

    lateinit var btnBack: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyTheme()
        setContentView(R.layout.activity_form_forgot_password)
        // The token is assigned only when both the extras bundle and the "token" string are
        // non-null.
        val extras = intent.extras
        if (extras != null) {
            val value = extras.getString("token")
            if (value != null) {
                token = value
            }
        }
        // Any exception thrown while the views are wired is caught and dropped, so onCreate still
        // completes.
        try {
            initComponent()
        } catch (e: Exception) {
            // pass
        }
    }

    fun initComponent() {
        inputPassword = findViewById(R.id.inputPassword)
        inputRepeatPassword = findViewById(R.id.inputRepeatPassword)
        btnSubmit = findViewById(R.id.btnSubmit)
        btnBack = findViewById(R.id.btnBack)
        btnSubmit.setOnClickListener {
            // The first two slots are null here; ForgotPasswordActivity puts the email in the
            // first slot. Only the two passwords and the token are sent.
            val body = RequestForgotPassword(
                null,
                null,
                inputPassword.text.toString(),
                inputRepeatPassword.text.toString(),
                token
            )
            // The reset-stage constant tags this call so that apiHandler can recognise its reply.
            callApi(
                Constant.ENDPOINT_API_FORGOT_RESET,
                Constant.METHOD_POST,
                Constant.REQUEST_STAGE_FORGOT_RESET,
                null,
                body,
                null
            )
        }
        // Back goes to the login screen and finishes this one, without sending any request.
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
            // If response is null, Gson returns null and reading success throws, which lands in
            // the catch below.
            val resp = Gson().fromJson(response, ResponseForgotPassword::class.java)
            // The stage is compared without regard to case; replies tagged with any other stage
            // are ignored.
            if (StringUtils.equalsIgnoreCase(Constant.REQUEST_STAGE_FORGOT_RESET, requestStage)) {
                if (resp.success) {
                    successResetPassword(resp)
                } else {
                    failedResetPassword(resp)
                }
            }
        } catch (e: Exception) {
            // Any parse or handling failure shows a generic error with no message and no fallback
            // text.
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
     * resp is not read. The toast is raised after finish() is requested; a toast is not bound to
     * this activity's window, so it stays visible over the login screen.
     */
    fun successResetPassword(resp: ResponseForgotPassword) {
        val intent = Intent(applicationContext, LoginEmailActivity::class.java)
        startActivity(intent)
        finish()
        Toast.makeText(
            baseContext,
            "Successfully reset password",
            Toast.LENGTH_LONG
        ).show()
    }

    fun failedResetPassword(resp: ResponseForgotPassword) {
        // The server response is passed to showError with a fixed fallback text.
        showError(resp, "Failed to reset password")
    }

    override fun loadMoreData() {
        TODO("Not yet implemented")
    }

    override fun refreshDownloadStatus(stage: String?, message: String?) {
        TODO("Not yet implemented")
    }

}
