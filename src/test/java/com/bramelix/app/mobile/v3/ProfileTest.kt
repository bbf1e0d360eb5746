/*
 * Robolectric tests of the profile screens: showing the signed-in user, changing and removing the
 * avatar, the avatar dialog across recreation, editing the profile, opening the password screen,
 * and an expired session. NATIVE graphics mode gives real bitmaps, so a test can tell avatars
 * apart by their pixel size, such as 8×6 from the camera and 5×4 from a PNG. Each test signs in
 * against its own server and reaches the profile through the drawer header (openProfile). current
 * reads the shown destination from the nav host. chooseAvatar drives the picker dialog and feeds
 * back an activity result. assertAvatars waits until both the profile and the drawer header show
 * the expected size.
 */
package com.bramelix.app.mobile.v3

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.DatePickerDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.provider.DocumentsContract
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.android.externalstorage.standin.StorageProvider
import com.bramelix.app.mobile.v3.activity.HomeActivity
import com.bramelix.app.mobile.v3.activity.ui.profile.EditProfileFragment
import com.bramelix.app.mobile.v3.activity.ui.profile.PasswordFragment
import com.bramelix.app.mobile.v3.activity.ui.profile.ProfileFragment
import com.bramelix.app.mobile.v3.start.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProfileTest {
    /**
     * Files made here are deleted after each test.
     */
    @get:Rule val tmp = TemporaryFolder()
    /**
     * JUnit makes a new instance for each test, so every test has its own server, which stop()
     * shuts down.
     */
    private val server = AppHost.startServer()

    @After fun stop() = server.stop()

    @Test
    fun profileShowsTheSignedInUser() {
        AppHost.signIn(server)
        // The server record is edited after sign-in but before HomeActivity launches, so the
        // screen loads the new values. users.last() is the signed-in "reader".
        server.users.last().apply { fullname = "Rita Reader"; birthdate = "1990-05-17"; gender = "Female"; mobile = "0812" }
        val home = AppHost.launch(HomeActivity::class.java)
        val profile = openProfile(home)
        // The stored birthdate 1990-05-17 must be shown as "17 May 1990".
        assertEquals(listOf("reader", "Rita Reader", "17 May 1990", "Female", "reader@example.com", "0812"),
            listOf(R.id.txtUsername, R.id.txtFullName, R.id.txtBirthDate, R.id.txtGender, R.id.txtEmail, R.id.txtMobile)
                .map { profile.requireView().findViewById<TextView>(it).text.toString() })
    }

    @Test
    fun cameraAndAlbumPicturesBecomeTheAvatar() {
        val home = AppHost.signIn(server)
        val profile = openProfile(home)
        // With the camera permission already granted, tapping the camera option goes straight to
        // starting an activity.
        shadowOf(AppHost.context as Application).grantPermissions(Manifest.permission.CAMERA)
        // The camera result carries an 8×6 bitmap under the "data" extra; its size identifies it
        // in the assertions below.
        val thumbnail = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        chooseAvatar(home, profile, R.id.txtAvatarCamera, Intent().putExtra("data", thumbnail))
        // The camera upload is sent under the file name camera.jpg.
        assertEquals("camera.jpg", server.users.last().picture!!["filename"])
        assertAvatars(home, profile, 8, 6)

        // A 5×4 PNG is written to the temp folder, and the folder is registered with AppHost so
        // the document id "primary/pic.png" can point to it.
        val file = tmp.newFile("pic.png").apply { writeBytes(png(5, 4)) }
        AppHost.registerStorage(file.parentFile)
        val uri = DocumentsContract.buildDocumentUri(StorageProvider.AUTHORITY, "primary/pic.png")
        chooseAvatar(home, profile, R.id.txtAvatarAlbum, Intent().setData(uri))
        // The server must receive the file's exact bytes, Base64 encoded.
        assertEquals(Base64.getEncoder().encodeToString(file.readBytes()), server.users.last().picture!!["content"])
        assertAvatars(home, profile, 5, 4)
    }

    @Test
    fun removeDeletesTheAvatar() {
        AppHost.signIn(server)
        // The server stores a picture as a map with filename, extension and content keys.
        server.users.last().picture = mapOf("filename" to "a.png", "extension" to "png",
            "content" to Base64.getEncoder().encodeToString(png(5, 4)))
        val home = AppHost.launch(HomeActivity::class.java)
        val profile = openProfile(home)
        assertAvatars(home, profile, 5, 4)
        profile.requireView().findViewById<View>(R.id.avatarUser).performClick()
        // The screen idles so the dialog is showing before getLatestDialog reads it.
        AppHost.idleFor(100)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.txtRemoveAvatar).performClick()
        // A width other than 5 means the 5×4 avatar is no longer shown.
        assertTrue(AppHost.idleUntil { server.users.last().picture == null && avatar(profile.requireView()).width != 5 })
        // The drawer header is checked on its own, since it may update after the profile screen
        // does.
        assertTrue(AppHost.idleUntil { avatar(home.findViewById(R.id.nav_view)).width != 5 })
    }

    @Test
    fun avatarDialogOpenWhenTheScreenIsRebuiltClosesAndOpensAgain() {
        AppHost.signIn(server)
        // The controller is kept so the activity can be recreated while the dialog is open.
        val screen = Robolectric.buildActivity(HomeActivity::class.java).setup()
        openProfile(screen.get()).requireView().findViewById<View>(R.id.avatarUser).performClick()
        AppHost.idleFor(100)
        screen.recreate()
        AppHost.idleFor(100)
        val home = screen.get()
        val profile = current(home) as ProfileFragment
        // After recreation, no dialog fragment is left in the profile's fragment manager.
        assertTrue(profile.parentFragmentManager.fragments.none { it is DialogFragment })
        profile.requireView().findViewById<View>(R.id.avatarUser).performClick()
        AppHost.idleFor(100)
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(R.id.txtRemoveAvatar).isShown)
    }

    @Test
    fun editedProfileIsSavedAndShownAgain() {
        val home = AppHost.signIn(server)
        openProfile(home).requireView().findViewById<View>(R.id.btnEdit).performClick()
        AppHost.idleFor(100)
        val edit = current(home) as EditProfileFragment
        val view = edit.requireView()
        view.findViewById<EditText>(R.id.inputFullName).setText("Rita Reader")
        view.findViewById<View>(R.id.txtBirthDate).performClick()
        AppHost.idleFor(100)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply { updateDate(1990, 4, 17) }
            .getButton(DatePickerDialog.BUTTON_POSITIVE).performClick()
        // updateDate takes a zero-based month, so 4 sets May and the saved value becomes
        // 1990-05-17.
        AppHost.idleFor(100)
        // The gender button is found by its text rather than its position.
        val genders = view.findViewById<RadioGroup>(R.id.radioGroupGender)
        (0 until genders.childCount).map { genders.getChildAt(it) as RadioButton }.first { it.text == "Male" }.performClick()
        view.findViewById<EditText>(R.id.inputMobile).setText("0812")
        view.findViewById<EditText>(R.id.inputEmail).setText("rita@example.com")
        view.findViewById<View>(R.id.btnSubmit).performClick()
        // Submitting returns to the profile; the wait lasts until that fragment also has a view.
        assertTrue(AppHost.idleUntil { current(home) is ProfileFragment && current(home)?.view != null })

        val u = server.users.last()
        assertEquals(listOf("Rita Reader", "1990-05-17", "Male", "0812", "rita@example.com"),
            listOf(u.fullname, u.birthdate, u.gender, u.mobile, u.email))
        // The screen shows email before mobile, unlike the server list above.
        assertEquals(listOf("Rita Reader", "17 May 1990", "Male", "rita@example.com", "0812"),
            listOf(R.id.txtFullName, R.id.txtBirthDate, R.id.txtGender, R.id.txtEmail, R.id.txtMobile)
                .map { current(home)!!.requireView().findViewById<TextView>(it).text.toString() })
    }

    @Test
    fun changePasswordOpensFromTheProfile() {
        val home = AppHost.signIn(server)
        openProfile(home).requireView().findViewById<View>(R.id.btnChangePassword).performClick()
        AppHost.idleFor(100)
        val view = (current(home) as PasswordFragment).requireView()
        listOf(R.id.inputPassword, R.id.inputNewPassword, R.id.inputRepeatPassword)
            .forEach { assertTrue(view.findViewById<EditText>(it).isShown) }
    }

    @Test
    fun expiredSessionShowsTheServersMessageAndChangesNothing() {
        val home = AppHost.signIn(server)
        val profile = openProfile(home)
        // With every session cleared, the server rejects the token the app still holds.
        server.sessions.clear()
        val file = tmp.newFile("pic.png").apply { writeBytes(png(5, 4)) }
        AppHost.registerStorage(file.parentFile)
        // wait is false because the picture never changes here, so waiting for a change could
        // never succeed.
        chooseAvatar(home, profile, R.id.txtAvatarAlbum,
            Intent().setData(DocumentsContract.buildDocumentUri(StorageProvider.AUTHORITY, "primary/pic.png")), false)
        assertTrue(AppHost.idleUntil { ShadowToast.getTextOfLatestToast() == "Session expired, please log in again" })
        // The 5×4 picture must not have become the avatar.
        assertTrue(avatar(profile.requireView()).width != 5)

        profile.requireView().findViewById<View>(R.id.btnEdit).performClick()
        AppHost.idleFor(100)
        val view = current(home)!!.requireView()
        view.findViewById<EditText>(R.id.inputFullName).setText("Rita Reader")
        // The toast from the avatar attempt has the same text, so the record is reset to make the
        // next wait see only the toast from submitting.
        ShadowToast.reset()
        view.findViewById<View>(R.id.btnSubmit).performClick()
        assertTrue(AppHost.idleUntil { ShadowToast.getTextOfLatestToast() == "Session expired, please log in again" })
        // The edit screen stays open after the rejected save.
        assertTrue(current(home) is EditProfileFragment)
        // The name typed in the form never reached the server.
        assertNull(server.users.last().fullname)
    }

    // Helpers

    private fun openProfile(home: HomeActivity): ProfileFragment {
        // The avatar to tap sits in the first header view of the navigation drawer.
        val header = home.findViewById<View>(R.id.nav_view).let { it as com.google.android.material.navigation.NavigationView }.getHeaderView(0)
        // Clicking before the header image has a listener would do nothing, so the test waits for
        // one.
        assertTrue(AppHost.idleUntil { header.findViewById<ImageView>(R.id.imgUser).hasOnClickListeners() })
        header.findViewById<View>(R.id.imgUser).performClick()
        // The wait's result is not asserted; the cast below fails instead if the profile never
        // became current.
        AppHost.idleUntil { current(home) is ProfileFragment }
        return current(home) as ProfileFragment
    }

    /**
     * The nav host's primary navigation fragment is the destination currently shown; the !!
     * requires the nav host to exist.
     */
    private fun current(home: HomeActivity): Fragment? =
        home.supportFragmentManager.findFragmentById(R.id.nav_host_fragment_content_home)!!.childFragmentManager.primaryNavigationFragment

    /** Opens the avatar dialog, picks [option] and answers the activity it starts with [result]. */
    private fun chooseAvatar(home: Activity, profile: ProfileFragment, option: Int, result: Intent, wait: Boolean = true) {
        // The old picture is kept so the wait below can spot a change.
        val before = server.users.last().picture
        profile.requireView().findViewById<View>(R.id.avatarUser).performClick()
        AppHost.idleFor(100)
        ShadowDialog.getLatestDialog().findViewById<View>(option).performClick()
        // The dialog option must have started an activity for result; its intent is sent back with
        // RESULT_OK and the prepared data.
        val started = shadowOf(home).nextStartedActivityForResult
        shadowOf(home).receiveResult(started.intent, Activity.RESULT_OK, result)
        // !== compares identity, so any new picture map counts as a change, even one with equal
        // content.
        if (wait) assertTrue(AppHost.idleUntil { server.users.last().picture !== before })
        // Extra idling lets the new avatar reach the screens.
        AppHost.idleFor(200)
    }

    /**
     * A profile view has avatarUser; the drawer view has none, so the lookup falls back to the
     * header's imgUser.
     */
    private fun avatar(root: View): Bitmap {
        val image = root.findViewById<ImageView>(R.id.avatarUser) ?: (root as com.google.android.material.navigation.NavigationView)
            .getHeaderView(0).findViewById(R.id.imgUser)
        return (image.drawable as BitmapDrawable).bitmap
    }

    private fun assertAvatars(home: HomeActivity, profile: ProfileFragment, width: Int, height: Int) {
        // The wait checks only the width; the loop below then checks both dimensions of both
        // avatars.
        assertTrue(AppHost.idleUntil { listOf(profile.requireView(), home.findViewById(R.id.nav_view)).all { avatar(it).width == width } })
        listOf(avatar(profile.requireView()), avatar(home.findViewById(R.id.nav_view)))
            .forEach { assertEquals(listOf(width, height), listOf(it.width, it.height)) }
    }

    /**
     * Encodes a solid blue bitmap of the given size as PNG bytes.
     */
    private fun png(width: Int, height: Int): ByteArray = ByteArrayOutputStream().also {
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
            .compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()
}
