/*
 * Second step of a password reset: it reads the email passed in the launching Intent, sends it
 * with the typed OTP to the forgot-OTP endpoint, and moves on when the server accepts.
 * initComponent wires the buttons, and the Next click calls callApi with REQUEST_STAGE_FORGOT_OTP.
 * apiHandler then parses the reply and routes it to successOtp or failedOtp. The email field is
 * the only state carried from launch to the click, and successOtp forwards the returned token as
 * the "token" extra to FormForgotPasswordActivity.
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

import java.io.InputStream

import org.apache.commons.lang3.StringUtils

class OtpForgotPasswordActivity : BaseActivity() {


    lateinit var btnNext: Button
    lateinit var btnBack: Button
    lateinit var inputOtp: EditText
    /**
     * Stays null when the Intent carries no "email" extra, and the request is then built with a
     * null email.
     */
    var email: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.applyTheme()
        setContentView(R.layout.activity_otp_forgot_password)
        val extras = intent.extras
        if (extras != null) {
            extras.getString("email")?.let { email = it }
        }
        try {
            initComponent()
        } catch (_: Exception) { }
    }

    fun initComponent() {
        inputOtp = findViewById<EditText>(R.id.inputOtp)
        btnNext = findViewById<Button>(R.id.btnNext)
        btnBack = findViewById<Button>(R.id.btnBack)

        btnNext.setOnClickListener {
            // Built again on each click from the current field text, so editing the OTP and
            // pressing Next again sends the new value.
            val reqForgotOtp = RequestForgotPassword(
                email,
                inputOtp.text.toString(), null, null, null
            )

            // apiHandler compares the stage it receives against this constant, so a reply tagged
            // with any other stage is parsed but ignored.
            this.callApi(
                Constant.ENDPOINT_API_FORGOT_OTP,
                Constant.METHOD_POST,
                Constant.REQUEST_STAGE_FORGOT_OTP,
                null,
                reqForgotOtp,
                null
            )
        }

        btnBack.setOnClickListener {
            this.startActivity(
                Intent(
                    applicationContext,
                    ForgotPasswordActivity::class.java
                )
            )
            // Finishing after opening ForgotPasswordActivity means Back from there does not return
            // to this OTP screen.
            finish()
        }
    }

    override fun databaseHandler(roomResult: RoomResult) {
        TODO("Not yet implemented")
    }

    override fun apiHandler(requestStage: String, response: String?, apiStorage: ApiStorage?) {
        try {
            // Parsing happens before the stage check. A body Gson cannot parse, or a null body
            // that makes Gson return null so the success read throws, ends in the catch's generic
            // showError whatever the stage.
            val respForgotPassword =
                Gson().fromJson(response, ResponseForgotPassword::class.java)
            if (StringUtils.equalsIgnoreCase(Constant.REQUEST_STAGE_FORGOT_OTP, requestStage)) {
                if (respForgotPassword.success) {
                    this.successOtp(respForgotPassword)
                } else {
                    this.failedOtp(respForgotPassword)
                }
            }
        } catch (_: Exception) { showError(BaseResponse(false, null), null) }
    }

    override fun apiHandler(requestStage: String, response: InputStream?, apiStorage: ApiStorage?) {
        TODO("Not yet implemented")
    }

    override fun runnableHandler(requestStage: String, data: DataRunnable) {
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

    fun successOtp(resp: ResponseForgotPassword) {
        val nextPage = Intent(applicationContext, FormForgotPasswordActivity::class.java)
        // The token from the OTP reply is the only data passed on, and finishing here keeps Back
        // on the next screen from reopening this one.
        nextPage.putExtra("token", resp.token)
        this.startActivity(nextPage)
        finish()
    }

    override fun addPage() {
        TODO("Not yet implemented")
    }

    fun failedOtp(resp: ResponseForgotPassword) {
        this.showError(resp, "Invalid OTP")
    }

    override fun loadMoreData() {
        TODO("Not yet implemented")
    }

    override fun refreshDownloadStatus(stage: String?, message: String?) {
        TODO("Not yet implemented")
    }
}
