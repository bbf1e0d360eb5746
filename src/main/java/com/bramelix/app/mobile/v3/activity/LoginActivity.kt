/*
 * Drives the sign-in screen: each login button first requires the terms checkbox, then opens the
 * email screen, starts Google sign-in or begins a two-request guest flow. Requests go out through
 * callApi with a stage constant, and apiHandler routes the JSON reply by that same stage to
 * processGuestCode, loginAsGuest or loginWithGoogle. Guest codes and the server session are shared
 * through the PREF_SESSION preferences. A stored guest code hides the guest button and is sent
 * with a Google login, which then removes it. The Google result launcher must be registered in
 * onCreate before any button can launch it.
 */
package com.bramelix.app.mobile.v3.activity

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.gson.Gson
import com.bramelix.app.mobile.v3.R
import com.bramelix.app.mobile.v3.bean.ApiStorage
import com.bramelix.app.mobile.v3.bean.DataRunnable
import com.bramelix.app.mobile.v3.bean.RoomResult
import com.bramelix.app.mobile.v3.bean.request.RequestGoogleLogin
import com.bramelix.app.mobile.v3.bean.request.RequestGuestLogin
import com.bramelix.app.mobile.v3.bean.response.BaseResponse
import com.bramelix.app.mobile.v3.bean.response.ResponseGuest
import com.bramelix.app.mobile.v3.bean.response.ResponseLogin
import com.bramelix.app.mobile.v3.util.Constant
import com.bramelix.app.mobile.v3.util.SessionLoader
import org.apache.commons.lang3.StringUtils
import java.io.InputStream

/**
 * Implements BaseActivity's handler and paging callbacks, but only apiHandler with a String
 * response does any work here.
 */
class LoginActivity : BaseActivity() {
    lateinit var btnLoginWithEmail: Button
    lateinit var btnLoginGoogle: Button
    lateinit var btnLoginFacebook: Button
    lateinit var btnLoginGuest: Button
    lateinit var checkToc: CheckBox
    lateinit var txtToc: TextView
    lateinit var txtPolicy: TextView
    lateinit var txtVersion: TextView

    /**
     * Registered once in initComponent and receives the Google sign-in activity result.
     */
    private lateinit var launcherLogin: ActivityResultLauncher<Intent>
    /**
     * Rebuilt in loginGoogle on each press of the Google button.
     */
    private lateinit var mGoogleSignInClient: GoogleSignInClient

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyTheme()
        setContentView(R.layout.activity_login)

        // Exceptions thrown while finding views or attaching listeners are caught here and not
        // rethrown.
        try {
            initComponent()
        } catch (e: Exception) {

        }
    }

    /**
     * Gate for every login button: it returns false and shows a long toast when the terms box is
     * unchecked, so callers just skip their action.
     */
    fun validateToc() : Boolean {
        if (checkToc.isChecked)
            return true
        else {
            Toast.makeText(applicationContext,
                getString(R.string.error_toc_must_be_checked),
                Toast.LENGTH_LONG).show()
            return false
        }
    }

    fun initComponent() {
        btnLoginWithEmail = findViewById(R.id.btnLoginWithEmail)
        btnLoginGoogle = findViewById(R.id.btnLoginGoogle)
        btnLoginFacebook = findViewById(R.id.btnLoginFacebook)
        btnLoginGuest = findViewById(R.id.btnLoginGuest)
        checkToc = findViewById(R.id.checkToc)
        txtToc = findViewById(R.id.txtToc)
        txtPolicy = findViewById(R.id.txtPolicy)
        txtVersion = findViewById(R.id.txtVersion)

        // This is the same literal 22 that is passed as the last argument of RequestGuestLogin and
        // RequestGoogleLogin.
        txtVersion.text = "22"

        btnLoginWithEmail.setOnClickListener {
            if (validateToc()) {
                val intentLogin = Intent(applicationContext, LoginEmailActivity::class.java)
                startActivity(intentLogin)
                // finish removes this screen from the back stack, so Back from the email screen
                // does not return here.
                finish()
            }
        }

        btnLoginGoogle.setOnClickListener {
            if (validateToc())
                loginGoogle()
        }

        btnLoginFacebook.setOnClickListener {
            if (validateToc()) {
                Toast.makeText(this.baseContext, "Facebook login is coming soon!", Toast.LENGTH_LONG).show()
            }
        }

        btnLoginGuest.setOnClickListener {
            if (validateToc())
                // Starts the guest chain with no request object. The reply arrives in apiHandler
                // under REQUEST_STAGE_REQUEST_GUEST_CODE, which leads to processGuestCode.
                callApi(
                    Constant.ENDPOINT_API_REQUEST_GUEST_CODE,
                    Constant.METHOD_POST,
                    Constant.REQUEST_STAGE_REQUEST_GUEST_CODE,
                    null,
                    null,
                    null
                )
        }

        txtToc.setOnClickListener {
            val intentToc = Intent(applicationContext, TocActivity::class.java)
            startActivity(intentToc)
        }

        txtPolicy.setOnClickListener {
            val intentPolicy = Intent(applicationContext, PolicyActivity::class.java)
            startActivity(intentPolicy)
        }

        val prefSession: SharedPreferences = getSharedPreferences(Constant.PREF_SESSION, Constant.PREF_MODE)
        val guestCode: String? = SessionLoader.retrieveGuestCode(prefSession)
        // Once a non-blank guest code is stored, the guest button is hidden. INVISIBLE still
        // reserves the button's layout space.
        if (guestCode != null && !StringUtils.isBlank(guestCode)) {
            btnLoginGuest.visibility = View.INVISIBLE
        }

        // AndroidX requires registration before the activity is started, so it happens during
        // onCreate and not on click. Results other than RESULT_OK, such as a cancelled picker, are
        // ignored without a message.
        launcherLogin = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                // Signed in with Google; log in on the server with the account's email.
                val account = GoogleSignIn.getLastSignedInAccount(this)
                // The email is read from the last signed-in account, not from the result intent. A
                // null account or a null email both lead to the failure toast.
                val email = account?.email
                if (email != null) {
                    val prefSession: SharedPreferences = getSharedPreferences(Constant.PREF_SESSION, Constant.PREF_MODE)
                    // The stored guest code, which may be null, is sent along with the email.
                    // loginWithGoogle removes it after a successful reply.
                    val guestCode: String? = SessionLoader.retrieveGuestCode(prefSession)

                    val request = RequestGoogleLogin(email, guestCode, 22)
                    callApi(
                        Constant.ENDPOINT_API_GOOGLE_LOGIN,
                        Constant.METHOD_POST,
                        Constant.REQUEST_STAGE_LOGIN_GOOGLE,
                        null,
                        request,
                        null
                    )
                } else {
                    Toast.makeText(this, "Failed login with google", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * None of the database, stream, runnable or paging callbacks are implemented here, and calling
     * any of them throws NotImplementedError.
     */
    override fun databaseHandler(roomResult: RoomResult) {
        TODO("Not yet implemented")
    }

    /**
     * Dispatches by stage, compared case-insensitively, and ignores an unknown stage. Each branch
     * parses the JSON into its matching response type and routes on the success flag.
     */
    override fun apiHandler(requestStage: String, response: String?, apiStorage: ApiStorage?) {
        try {
            if (StringUtils.equalsIgnoreCase(requestStage, Constant.REQUEST_STAGE_REQUEST_GUEST_CODE)) {
                val guestResponse = Gson().fromJson(response, ResponseGuest::class.java)
                if (guestResponse.success) processGuestCode(guestResponse)
                else showError(guestResponse, "Failed to continue as guest")
            } else if (StringUtils.equalsIgnoreCase(requestStage, Constant.REQUEST_STAGE_LOGIN_GUEST)) {
                val guestResponse = Gson().fromJson(response, ResponseLogin::class.java)
                if (guestResponse.success) loginAsGuest(guestResponse)
                else showError(guestResponse, "Failed to login as guest")
            } else if (StringUtils.equalsIgnoreCase(requestStage, Constant.REQUEST_STAGE_LOGIN_GOOGLE)) {
                val googleResponse = Gson().fromJson(response, ResponseLogin::class.java)
                if (googleResponse.success) loginWithGoogle(googleResponse)
                else showError(googleResponse, "Failed to login with google")
            }
        } catch (e: Exception) {
            // Reached when parsing fails or the response is null. Gson returns null for null
            // input, so reading success throws. A generic failed response with no message goes to
            // showError.
            showError(BaseResponse(false, null), null)
        }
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
     * Second step of the guest flow. It stores the new code before requesting login with it, so a
     * later Google login can send the code. The reply returns under REQUEST_STAGE_LOGIN_GUEST.
     */
    fun processGuestCode(resp: ResponseGuest) {
        val prefSession: SharedPreferences = getSharedPreferences(Constant.PREF_SESSION, Constant.PREF_MODE)
        SessionLoader.storeGuestCode(prefSession, resp.guestCode)

        val request = RequestGuestLogin(resp.guestCode, 22)
        callApi(
            Constant.ENDPOINT_API_GUEST_LOGIN,
            Constant.METHOD_POST,
            Constant.REQUEST_STAGE_LOGIN_GUEST,
            null,
            request,
            null
        )
    }

    /**
     * Saves the session string with apply, which writes in the background, then replaces this
     * screen with HomeActivity.
     */
    fun loginAsGuest(loginResponse: ResponseLogin) {
        val prefSession: SharedPreferences = getSharedPreferences(Constant.PREF_SESSION, Constant.PREF_MODE)
        prefSession.edit().putString(Constant.PARAM_LOGIN_SESSION, loginResponse.session).apply()
        val intentLogin = Intent(applicationContext, HomeActivity::class.java)
        startActivity(intentLogin)
        finish()
    }

    /**
     * Requests an ID token for the client id held in resources, plus the email. The launcher
     * callback reads only the email.
     */
    fun loginGoogle() {
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.google_client_id))
            .requestEmail()
            .build()

        mGoogleSignInClient = GoogleSignIn.getClient(this, gso)

        val signInIntent = mGoogleSignInClient.signInIntent
        launcherLogin.launch(signInIntent)
    }

    /**
     * Like the other unimplemented overrides, this throws NotImplementedError if called.
     */
    override fun addPage() {
        TODO("Not yet implemented")
    }

    /**
     * Works like loginAsGuest but also removes the stored guest code, so the guest button is
     * visible again the next time this screen is created.
     */
    fun loginWithGoogle(loginResponse: ResponseLogin) {
        val prefSession: SharedPreferences = getSharedPreferences(Constant.PREF_SESSION, Constant.PREF_MODE)
        prefSession.edit().putString(Constant.PARAM_LOGIN_SESSION, loginResponse.session).apply()
        SessionLoader.removeGuestCode(prefSession)

        val intentLogin = Intent(applicationContext, HomeActivity::class.java)
        startActivity(intentLogin)
        finish()
    }

    /**
     * Throws NotImplementedError if called.
     */
    override fun loadMoreData() {
        TODO("Not yet implemented")
    }

    /**
     * The last unimplemented override, which also throws NotImplementedError if reached.
     */
    override fun refreshDownloadStatus(stage: String?, message: String?) {
        TODO("Not yet implemented")
    }
}
