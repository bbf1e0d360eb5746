/*
 * Runs the app's main screen: a toolbar and side drawer bound to a Navigation component
 * controller, with the drawer header showing the current user. onCreate wires navigation and
 * starts a session check whose reply comes back through apiHandler. On success, apiHandler adjusts
 * the login and logout menu items, stores the session, fills the header and requests the profile
 * picture, whose reply returns through apiHandler again. Logout uses the same path: logout sends
 * the request, and apiHandler's logout branch clears stored state and restarts at MainActivity.
 * onResume moves to the downloads screen when Temp holds a pending download.
 */
package com.bramelix.app.mobile.v3.activity

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.iterator
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import com.google.android.material.navigation.NavigationView
import com.google.gson.Gson
import com.bramelix.app.mobile.v3.R
import com.bramelix.app.mobile.v3.bean.ApiStorage
import com.bramelix.app.mobile.v3.bean.DataRunnable
import com.bramelix.app.mobile.v3.bean.RoomResult
import com.bramelix.app.mobile.v3.bean.response.BaseResponse
import com.bramelix.app.mobile.v3.bean.response.ResponseProfilePicture
import com.bramelix.app.mobile.v3.bean.response.ResponseSession
import com.bramelix.app.mobile.v3.databinding.ActivityHomeBinding
import com.bramelix.app.mobile.v3.util.Constant
import com.bramelix.app.mobile.v3.util.MangaPageHistoryUtil
import com.bramelix.app.mobile.v3.util.SessionLoader
import com.bramelix.app.mobile.v3.util.Temp
import java.io.InputStream
import org.apache.commons.lang3.StringUtils

class HomeActivity : BaseActivity() {

    private lateinit var binding: ActivityHomeBinding
    private lateinit var appBarConfiguration: AppBarConfiguration

    private val LOAD_PAYMENT_DATA_REQUEST_CODE = 991

    /**
     * These header views are assigned only in loadUserProfile, so loadUserAvatar and
     * reloadProfilePicture depend on that having run first.
     */
    private lateinit var headerView: View
    private lateinit var imgUser: ImageView
    private lateinit var txtUsername: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme has to be set before super.onCreate and inflation, or the views are built with
        // the old theme.
        setTheme()
        super.onCreate(savedInstanceState)


        binding = ActivityHomeBinding.inflate(layoutInflater)
        applyTheme()

        setContentView(binding.root)

        setSupportActionBar(binding.appBarHome.toolbar)

        val drawerLayout: DrawerLayout = binding.drawerLayout
        val navView: NavigationView = binding.navView
        // This can only find the host fragment after setContentView has attached the layout.
        val navController = findNavController(R.id.nav_host_fragment_content_home)
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        appBarConfiguration = AppBarConfiguration(
            setOf(
                R.id.nav_home
            ), drawerLayout
        )

        // Only nav_home is top-level, so the toolbar shows the drawer toggle there and an up arrow
        // on every other destination.
        setupActionBarWithNavController(navController, appBarConfiguration)
        // This also installs a default item listener, which the listener below replaces; the
        // controller still updates the checked item when the destination changes.
        navView.setupWithNavController(navController)


        navView.setNavigationItemSelectedListener {
            // Items are routed by their title matching these string resources, not by item id.
            if (it.title != getString(R.string.menu_home)) {
                // Category, downloaded, history and favourite all navigate to the destination
                // whose id equals the tapped item's id.
                if (it.title == getString(R.string.menu_category)) {
                    NavigationUI.onNavDestinationSelected(it, navController)
                } else if (it.title == getString(R.string.menu_downloaded)) {
                    NavigationUI.onNavDestinationSelected(it, navController)
                } else if (it.title == getString(R.string.menu_history)) {
                    NavigationUI.onNavDestinationSelected(it, navController)
                } else if (it.title == getString(R.string.menu_favourite)) {
                    NavigationUI.onNavDestinationSelected(it, navController)
                } else if (it.title == getString(R.string.menu_logout)) {
                    logout()
                } else if (it.title == getString(R.string.menu_settings)) {
                    startActivity(
                        Intent(
                            applicationContext,
                            SettingActivity::class.java
                        )
                    )
                } else if (it.title == getString(R.string.menu_login)) {
                    startActivity(
                        Intent(
                            applicationContext,
                            LoginActivity::class.java
                        )
                    )
                } else if (it.title == getString(R.string.menu_about)) {
                    startActivity(
                        Intent(
                            applicationContext,
                            AboutActivity::class.java
                        )
                    )
                } else if (StringUtils.startsWithIgnoreCase(
                        it.title,
                        getString(R.string.menu_version)
                    )
                ) {
                    startActivity(
                        Intent(
                            applicationContext,
                            VersionActivity::class.java
                        )
                    )
                }
            } else {
                NavigationUI.onNavDestinationSelected(it, navController)
            }

            binding.drawerLayout.closeDrawers()
            // Returning false tells NavigationView not to mark the tapped item as selected from
            // this click.
            return@setNavigationItemSelectedListener false
        }

        // This is set before initComponent starts the session check, because validateLogoutMenu
        // reads it back through navView.
        this.navView = navView

        // Any exception from the session check is swallowed, so the screen stays up with an empty
        // header.
        try {
            initComponent()
        } catch (ignored: Exception) {
        }
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.latte_action_bar, menu)

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Both actions navigate by destination id from wherever the user is, and then still
            // fall through to super.
            R.id.action_search -> {
                val navController = findNavController(R.id.nav_host_fragment_content_home)
                navController.navigate(R.id.nav_search)
            }

            R.id.action_premium -> {
                val navController = findNavController(R.id.nav_host_fragment_content_home)
                navController.navigate(R.id.nav_premium)
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onSupportNavigateUp(): Boolean {
        val navController = findNavController(R.id.nav_host_fragment_content_home)
        // At nav_home this opens the drawer rather than going up; elsewhere it pops to the
        // previous destination, and super runs only when the controller could not handle it.
        return navController.navigateUp(appBarConfiguration) || super.onSupportNavigateUp()
    }

    fun initComponent() {

        // The session reply is expected back in apiHandler under REQUEST_STAGE_GET_SESSION.
        checkSession(true)
    }


    override fun databaseHandler(roomResult: RoomResult) {
        TODO("Not yet implemented")
    }


    /**
     * Dispatches by request stage, compared case-insensitively. A null or malformed body makes
     * parsing or the following field reads throw, and the catch at the end turns that into a
     * generic error.
     */
    override fun apiHandler(requestStage: String, response: String?, apiStorage: ApiStorage?) {
        try {
            if (StringUtils.equalsIgnoreCase(Constant.REQUEST_STAGE_GET_SESSION, requestStage)) {
                val responseBody: ResponseSession =
                    Gson().fromJson(response, ResponseSession::class.java)

                // success is a nullable Boolean, so a missing value counts as failure.
                if (responseBody.success == true) {
                    validateLogoutMenu(responseBody)

                    // storeSession must come before loadUserProfile, which reads the session back
                    // from preferences to request the picture.
                    storeSession(responseBody)

                    loadUserProfile(responseBody)
                } else {
                    failedLoadUserProfile(responseBody)
                }
            } else if (StringUtils.equalsIgnoreCase(Constant.REQUEST_STAGE_GET_PROFILE_PICTURE, requestStage)) {
                val responseBody: ResponseProfilePicture =
                    Gson().fromJson(response, ResponseProfilePicture::class.java)

                // A profile-picture reply reaches this point only after loadUserProfile sent the
                // request, so imgUser is already assigned.
                if (responseBody.success == true) {
                    loadUserAvatar(responseBody)
                } else {
                    failedLoadUserAvatar(responseBody)
                }
            } else if (StringUtils.equalsIgnoreCase(Constant.REQUEST_STAGE_LOGOUT, requestStage)) {

                // The logout response body is never parsed. Any reply that reaches this stage
                // clears the session, the in-memory page history and the settings (but api_url)
                // before MainActivity is started.
                SessionLoader.clearSession(getSharedPreferences(Constant.PREF_SESSION, Constant.PREF_MODE))
                MangaPageHistoryUtil.map.clear()

                // RESET SETTINGS, keeping the server address MainActivity's first call needs
                val settings = getSharedPreferences(Constant.PREF_SETTINGS, Constant.PREF_MODE)
                val apiUrl = settings.getString(Constant.PARAM_API_URL, null)
                SessionLoader.clearSession(settings)
                settings.edit().putString(Constant.PARAM_API_URL, apiUrl).apply()

                startActivity(
                    Intent(
                        applicationContext,
                        MainActivity::class.java
                    )
                )
                // Finishing removes this screen, so Back from MainActivity cannot return to a
                // logged-out home.
                finish()
            }
        } catch (e: Exception) {
            // The error carries no message of its own and no fallback text.
            showError(BaseResponse(false, null), null)
        }
    }


    override fun apiHandler(requestStage: String, response: InputStream?, apiStorage: ApiStorage?) {
        TODO("Not yet implemented")
    }


    override fun runnableHandler(requestStage: String, data: DataRunnable) {
        TODO("Not yet implemented")
    }

    override fun loadMoreData() {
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

    override fun addPage() {
        TODO("Not yet implemented")
    }

    override fun refreshDownloadStatus(stage: String?, message: String?) {
        TODO("Not yet implemented")
    }


    /**
     * Looks up the header views again on every call and sends the profile-picture request with the
     * stored session. It sets the avatar click target and the greeting text.
     */
    private fun loadUserProfile(resp: ResponseSession) {
        headerView = binding.navView.getHeaderView(0)
        imgUser = headerView.findViewById(R.id.imgUser)
        txtUsername = headerView.findViewById(R.id.txtUsername)

        val sharedPref = getSharedPreferences(Constant.PREF_SESSION, Constant.PREF_MODE)
        val session = SessionLoader.getSession(sharedPref)
        callApi(
            Constant.ENDPOINT_API_GET_PROFILE_PICTURE,
            Constant.METHOD_GET,
            Constant.REQUEST_STAGE_GET_PROFILE_PICTURE,
            session,
            null,
            null
        )

        imgUser.setOnClickListener {
            val sharedPref = getSharedPreferences(Constant.PREF_SESSION, Constant.PREF_MODE)
            // A non-blank guest code marks a guest, who is sent to login; everyone else opens the
            // profile and the drawer closes.
            val guestCode = SessionLoader.retrieveGuestCode(sharedPref)

            if (!StringUtils.isBlank(guestCode)) {
                startActivity(
                    Intent(
                        applicationContext,
                        LoginActivity::class.java
                    )
                )
            } else {
                val navController = findNavController(R.id.nav_host_fragment_content_home)
                // This action starts from nav_home, so it assumes the home destination is current
                // when the avatar is tapped.
                navController.navigate(R.id.action_nav_home_to_nav_profile)
                binding.drawerLayout.closeDrawers()
            }
        }

        // Falls back to the welcome label when there is no current user or the username is blank;
        // for example, a username of "  " shows the label.
        if (resp.currentUser != null) {
            if (!StringUtils.isBlank(resp.currentUser!!.username)) {
                txtUsername.text = resp.currentUser!!.username
            } else {
                txtUsername.text = getString(R.string.label_welcome)
            }
        } else {
            txtUsername.text = getString(R.string.label_welcome)
        }
    }

    private fun failedLoadUserProfile(resp: ResponseSession) {
        // The server's status message is used when present; otherwise a fixed text is shown.
        Toast.makeText(
            baseContext,
            resp.status?.message ?: "Failed to load user",
            Toast.LENGTH_LONG
        ).show()
    }

    /**
     * The raw picture content is stored first, so reloadProfilePicture can redraw it later. If
     * conversion yields null, the content stays stored and the image keeps its previous drawable.
     */
    fun loadUserAvatar(resp: ResponseProfilePicture) {
        if (resp.data.profilePicture != null) {
            val avatar = resp.data.profilePicture!!.content
            SessionLoader.storeUserAvatarSession(
                getSharedPreferences(
                    Constant.PREF_SESSION,
                    Constant.PREF_MODE
                ), avatar
            )

            val drawable: Drawable? = convertContentToDrawable(avatar)
            if (drawable != null) {
                imgUser.setImageDrawable(drawable)
            }
        }
    }

    fun failedLoadUserAvatar(resp: ResponseProfilePicture) {
        showError(resp, "Failed to load user avatar")
    }

    /**
     * Only sends the request. Clearing state and leaving the screen happen when the reply reaches
     * apiHandler's logout branch.
     */
    fun logout() {
        val sharedPref = getSharedPreferences(Constant.PREF_SESSION, Constant.PREF_MODE)
        val session = SessionLoader.getSession(sharedPref)
        callApi(
            Constant.ENDPOINT_API_LOGOUT,
            Constant.METHOD_GET,
            Constant.REQUEST_STAGE_LOGOUT,
            session,
            null,
            null
        )
    }

    override fun onResume() {
        super.onResume()

        // The theme is reapplied on every resume, so changes made elsewhere show when the user
        // returns.
        applyTheme()


        // Each action id belongs to one source destination, so TEMP_LAST_FRAGMENT has to name the
        // destination that is actually current. FRAGMENT_DOWNLOAD_STATUS, or any unmatched value,
        // leaves navigation unchanged. Temp is not cleared here, so the same check runs again on
        // the next resume.
        if (Temp.TEMP_MANGA_DOWNLOAD != null) {
            val navController = findNavController(R.id.nav_host_fragment_content_home)
            if(StringUtils.equalsIgnoreCase(Temp.TEMP_LAST_FRAGMENT, Constant.FRAGMENT_FAVOURITE)){
                navController.navigate(R.id.action_nav_favourite_to_nav_downloaded)
            } else if(StringUtils.equalsIgnoreCase(Temp.TEMP_LAST_FRAGMENT, Constant.FRAGMENT_HISTORY)){
                navController.navigate(R.id.action_nav_history_to_nav_downloaded)
            } else if(StringUtils.equalsIgnoreCase(Temp.TEMP_LAST_FRAGMENT, Constant.FRAGMENT_CATEGORY_DETAIL)){
                navController.navigate(R.id.action_nav_category_detail_to_nav_downloaded)
            } else if(StringUtils.equalsIgnoreCase(Temp.TEMP_LAST_FRAGMENT, Constant.FRAGMENT_SEARCH)){
                navController.navigate(R.id.action_nav_search_result_to_nav_downloaded)
            } else if(StringUtils.equalsIgnoreCase(Temp.TEMP_LAST_FRAGMENT, Constant.FRAGMENT_HOME)){
                navController.navigate(R.id.action_nav_home_to_nav_downloaded)
            } else if(StringUtils.equalsIgnoreCase(Temp.TEMP_LAST_FRAGMENT, Constant.FRAGMENT_DOWNLOAD_STATUS)){

            }
        }

    }

    /**
     * Reads the avatar stored by loadUserAvatar; imgUser must already be assigned by
     * loadUserProfile.
     */
    fun reloadProfilePicture() {
        val avatar = SessionLoader.retrieveUserAvatar(
            getSharedPreferences(
                Constant.PREF_SESSION,
                Constant.PREF_MODE
            )
        )
        // This redraws from the stored avatar without a network call. With nothing stored, the
        // header shows the layout's default image.
        if (avatar != null) {
            val drawable: Drawable? = convertContentToDrawable(avatar)
            if (drawable != null) {
                imgUser.setImageDrawable(drawable)
            }
        } else imgUser.setImageResource(R.mipmap.ic_launcher)
    }

    /**
     * With a current user, logout is shown if any of email, gmail or username is non-blank, and
     * login only if all three are blank, so exactly one of them is visible. For example, a blank
     * email, gmail "x" and a blank username show logout and hide login.
     */
    fun validateLogoutMenu(resp: ResponseSession) {
        if (resp.currentUser != null && this.navView != null) {
            val menu = this.navView!!.menu
            for (item in menu) {
                if (StringUtils.equalsIgnoreCase(item.title, getString(R.string.menu_logout))) {
                    // The non-short-circuit or and and evaluate every field, which has no effect
                    // here because isBlank has no side effects.
                    item.isVisible =
                        !StringUtils.isBlank(resp.currentUser!!.email) or !StringUtils.isBlank(
                            resp.currentUser!!.gmail
                        ) or !StringUtils.isBlank(resp.currentUser!!.username)
                } else if (StringUtils.equalsIgnoreCase(
                        item.title,
                        getString(R.string.menu_login)
                    )
                ) {
                    item.isVisible =
                        StringUtils.isBlank(resp.currentUser!!.email) and StringUtils.isBlank(
                            resp.currentUser!!.gmail
                        ) and StringUtils.isBlank(
                            resp.currentUser!!.username
                        )
                } else if (StringUtils.startsWithIgnoreCase(
                        item.title,
                        getString(R.string.menu_version)
                    )
                ) {
                    // The title is rebuilt from the resource, not appended to the current title,
                    // so repeated session replies do not stack the suffix.
                    item.title = getString(R.string.menu_version) + " 22"
                }
            }
        } else {
            // hide logout for guests
            this.navView?.menu?.findItem(R.id.nav_logout)?.isVisible = false
        }
    }
}
