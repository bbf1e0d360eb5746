/*
 * Logs a user in with a username and password, stores the returned session and opens the home
 * screen. initComponent binds the views and wires the clicks. The login button posts a request
 * through callApi, tagged with the email-login stage. The base activity hands the text reply to
 * the string apiHandler, which parses it and calls successLogin or failedLogin. The register, back
 * and forgot-password links each open their screen and finish this one, so none of them return
 * here.
 */
package com.bramelix.app.mobile.v3.activity

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.google.gson.Gson
import com.bramelix.app.mobile.v3.R
import com.bramelix.app.mobile.v3.bean.ApiStorage
import com.bramelix.app.mobile.v3.bean.DataRunnable
import com.bramelix.app.mobile.v3.bean.RoomResult
import com.bramelix.app.mobile.v3.bean.request.RequestLogin
import com.bramelix.app.mobile.v3.bean.response.BaseResponse
import com.bramelix.app.mobile.v3.bean.response.ResponseLogin
import com.bramelix.app.mobile.v3.util.Constant
import com.bramelix.app.mobile.v3.util.SessionLoader
import java.io.InputStream
import org.apache.commons.lang3.StringUtils

class LoginEmailActivity : BaseActivity() {
    lateinit var inputUsername: EditText
    lateinit var inputPassword: EditText
    lateinit var btnLogin: Button
    lateinit var txtForgotPassword: TextView
    lateinit var txtRegister: TextView
    lateinit var btnBack: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called before setContentView so that any theme it sets applies to the layout when it is
        // inflated.
        applyTheme()
        setContentView(R.layout.activity_login_email)

        try {
            initComponent()
        } catch (e: Exception) {
        }
    }

    /**
     * Must run after setContentView, because findViewById searches the inflated layout; touching a
     * lateinit view field before this assignment throws UninitializedPropertyAccessException.
     */
    fun initComponent() {
        inputUsername = findViewById(R.id.inputUsername)
        inputPassword = findViewById(R.id.inputPassword)
        btnLogin = findViewById(R.id.btnLogin)
        txtForgotPassword = findViewById(R.id.txtForgotPassword)
        txtRegister = findViewById(R.id.txtRegister)
        btnBack = findViewById(R.id.btnBack)

        txtRegister.setOnClickListener {
            val intent = Intent(applicationContext, RegisterActivity::class.java)
            startActivity(intent)
            finish()
        }

        btnBack.setOnClickListener {
            startActivity(Intent(applicationContext, LoginActivity::class.java))
            finish()
        }

        txtForgotPassword.setOnClickListener {
            val intent = Intent(applicationContext, ForgotPasswordActivity::class.java)
            startActivity(intent)
            finish()
        }

        // The fields are read when the button is tapped, so the text at that moment is sent;
        // nothing checks it first, so empty strings go to the server as they are.
        btnLogin.setOnClickListener {
            val request = RequestLogin(
                inputUsername.text.toString(),
                inputPassword.text.toString(),
                null,
                22
            )

            // The stage constant goes with the request so that apiHandler can tell this reply
            // apart from others.
            callApi(
                Constant.ENDPOINT_API_LOGIN, Constant.METHOD_POST,
                Constant.REQUEST_STAGE_EMAIL_LOGIN, null, request, null
            )
        }
    }

    override fun databaseHandler(roomResult: RoomResult) {
        TODO("Not yet implemented")
    }

    override fun apiHandler(
        requestStage: String,
        response: String?,
        apiStorage: ApiStorage?
    ) {
        try {
            // A null response makes this assignment throw, because the declared type is non-null.
            // Malformed JSON also throws. The catch below tells the user either case.
            val loginResponse: ResponseLogin = Gson().fromJson(response, ResponseLogin::class.java)

            // A reply tagged with any other stage is still parsed, but it is then ignored.
            if (StringUtils.equalsIgnoreCase(Constant.REQUEST_STAGE_EMAIL_LOGIN, requestStage)) {
                if (loginResponse.success) {
                    successLogin(loginResponse)
                } else {
                    failedLogin(loginResponse)
                }
            }
        } catch (e: Exception) {
            // This generic error carries no message, so a parse failure and a null reply look the
            // same to the user.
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
     * finish only schedules this activity's destruction, so the preference writes below still run
     * in this call.
     */
    fun successLogin(loginResponse: ResponseLogin) {
        val intent = Intent(applicationContext, HomeActivity::class.java)
        startActivity(intent)
        finish()

        val pref: SharedPreferences = getSharedPreferences(Constant.PREF_SESSION, Constant.PREF_MODE)
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        pref.edit().putString(Constant.PARAM_LOGIN_SESSION, loginResponse.session).apply()
        // Clears the guest code from the same preferences once a user session has been stored.
        SessionLoader.removeGuestCode(pref)
    }

    override fun addPage() {
        TODO("Not yet implemented")
    }

    fun failedLogin(loginResponse: ResponseLogin) {
        // The fixed text is passed alongside the response; which of the two messages is shown is
        // decided by showError.
        showError(loginResponse, "Invalid username or password")
    }

    override fun loadMoreData() {
        TODO("Not yet implemented")
    }

    override fun refreshDownloadStatus(stage: String?, message: String?) {
        TODO("Not yet implemented")
    }
}
