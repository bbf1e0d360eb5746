/*
 * Registration screen: it collects username, password, repeated password and email, adds a guest
 * code read from the session SharedPreferences, and posts them as a RequestUser to the register
 * endpoint. The Register click is the only path that calls the API. apiHandler parses the reply as
 * ResponseUser and, for REQUEST_STAGE_REGISTER_USER, sends a success to successRegister, which
 * opens LoginEmailActivity and shows a toast, or a failure to failedRegister, which hands the
 * response to showError. Back returns to LoginEmailActivity and closes this screen.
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
import com.bramelix.app.mobile.v3.bean.request.RequestUser
import com.bramelix.app.mobile.v3.bean.response.BaseResponse
import com.bramelix.app.mobile.v3.bean.response.ResponseUser
import com.bramelix.app.mobile.v3.util.Constant
import com.bramelix.app.mobile.v3.util.SessionLoader

import java.io.InputStream

import org.apache.commons.lang3.StringUtils

class RegisterActivity : BaseActivity() {
    lateinit var inputUsername: EditText
    lateinit var inputPassword: EditText
    lateinit var inputRepeatPassword: EditText
    lateinit var inputEmail: EditText
    lateinit var btnRegister: Button
    lateinit var btnBack: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.applyTheme()
        setContentView(R.layout.activity_register)
        try {
            initComponent()
        } catch (_: Exception) { }
    }

    fun initComponent() {
        inputUsername = findViewById<EditText>(R.id.inputUsername)
        inputPassword = findViewById<EditText>(R.id.inputPassword)
        inputRepeatPassword = findViewById<EditText>(R.id.inputRepeatPassword)
        inputEmail = findViewById<EditText>(R.id.inputEmail)
        btnRegister = findViewById<Button>(R.id.btnRegister)
        btnBack = findViewById<Button>(R.id.btnBack)

        // finish() after startActivity removes this screen from the back stack.
        btnBack.setOnClickListener {
            startActivity(Intent(baseContext, LoginEmailActivity::class.java))
            finish()
        }

        btnRegister.setOnClickListener {
            // Values are read at click time and are not checked here; the two passwords are sent
            // as typed without being compared.
            val username = inputUsername.text.toString()
            val password = inputPassword.text.toString()
            val repeatPassword = inputRepeatPassword.text.toString()
            val email = inputEmail.text.toString()

            // Read from the PREF_SESSION preferences on every click rather than kept in a field.
            val guestCode = SessionLoader.retrieveGuestCode(
                this.getSharedPreferences(
                    Constant.PREF_SESSION,
                    Constant.PREF_MODE
                )
            )

            val reqRegisterUser = RequestUser(
                username,
                password,
                repeatPassword,
                email,
                guestCode
            )

            // apiHandler compares the stage it receives against this constant, ignoring case,
            // before it acts on the reply.
            this.callApi(
                Constant.ENDPOINT_API_REGISTER,
                Constant.METHOD_POST,
                Constant.REQUEST_STAGE_REGISTER_USER,
                null,
                reqRegisterUser,
                null
            )
        }
    }

    override fun databaseHandler(roomResult: RoomResult) {
        TODO("Not yet implemented")
    }

    override fun apiHandler(requestStage: String, response: String?, apiStorage: ApiStorage?) {
        try {
            // Parsing comes before the stage check. An unparseable body, or a null body that makes
            // Gson return null so the success read throws, ends in the generic showError for any
            // stage.
            val respReg = Gson().fromJson(response, ResponseUser::class.java)
            if (StringUtils.equalsIgnoreCase(Constant.REQUEST_STAGE_REGISTER_USER, requestStage)) {
                if (respReg.success) {
                    this.successRegister(respReg)
                } else {
                    this.failedRegister(respReg)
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

    /**
     * No data from the response is used. The login screen opens and this one is finished, so Back
     * from login does not return to the filled-in form.
     */
    fun successRegister(resp: ResponseUser) {
        val loginPage = Intent(baseContext, LoginEmailActivity::class.java)
        this.startActivity(loginPage)
        this.finish()
        // The toast is shown after finish() and is built from baseContext rather than from the
        // activity.
        Toast.makeText(
            baseContext,
            "Account has been created, please login to your new account",
            Toast.LENGTH_LONG
        ).show()
    }

    override fun addPage() {
        TODO("Not yet implemented")
    }

    fun failedRegister(resp: ResponseUser) {
        this.showError(resp, "Registration failed")
    }

    override fun loadMoreData() {
        TODO("Not yet implemented")
    }

    override fun refreshDownloadStatus(stage: String?, message: String?) {
        TODO("Not yet implemented")
    }

}
