/*
 * Shows the signed-in user's profile from the stored session and lets the user replace or remove
 * the avatar. A tap on the avatar opens LatteDialog, which receives a camera launcher, an album
 * launcher and this fragment. Picked images go through sendImage as Base64 to callApi, and each
 * reply comes back to apiHandler, which branches on its request stage. The avatar's content is
 * cached in the session SharedPreferences, and loadUserAvatar draws only from that cache, so every
 * success path writes the cache first, then redraws this view and asks HomeActivity to reload its
 * picture. A removal is followed by a fresh GET of the profile picture, whose reply goes through
 * refreshProfilePicture.
 */
package com.bramelix.app.mobile.v3.activity.ui.profile

import android.app.Activity.RESULT_OK
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.google.gson.Gson
import com.bramelix.app.mobile.v3.R
import com.bramelix.app.mobile.v3.activity.HomeActivity
import com.bramelix.app.mobile.v3.activity.ui.BaseFragment
import com.bramelix.app.mobile.v3.bean.ApiStorage
import com.bramelix.app.mobile.v3.bean.DataRunnable
import com.bramelix.app.mobile.v3.bean.RoomResult
import com.bramelix.app.mobile.v3.bean.request.RequestUpdateProfilePicture
import com.bramelix.app.mobile.v3.bean.response.BaseResponse
import com.bramelix.app.mobile.v3.bean.response.ResponseProfilePicture
import com.bramelix.app.mobile.v3.dialog.LatteDialog
import com.bramelix.app.mobile.v3.util.Constant
import com.bramelix.app.mobile.v3.util.SessionLoader
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.text.SimpleDateFormat
import org.apache.commons.codec.binary.Base64
import org.apache.commons.lang3.StringUtils

class ProfileFragment : BaseFragment() {

    private lateinit var viewModel: ProfileViewModel
    lateinit var avatarUser: ImageView
    lateinit var txtUsername: TextView
    lateinit var txtFullName: TextView
    lateinit var txtBirthDate: TextView
    lateinit var txtGender: TextView
    lateinit var txtEmail: TextView
    lateinit var txtMobile: TextView
    lateinit var btnEdit: TextView
    lateinit var btnChangePassword: TextView
    /**
     * Created in initComponent after both launchers, because its constructor takes them. It is
     * dismissed by each launcher callback and by dialogHandler.
     */
    lateinit var dialog: LatteDialog

    companion object {
        fun newInstance() = ProfileFragment()
    }

    /**
     * Stage names are matched case-insensitively, and a stage that matches no branch is ignored.
     * Any exception thrown while parsing or updating views ends the handling without an error
     * being shown.
     */
    override fun apiHandler(requestStage: String, response: String?, apiStorage: ApiStorage?) {
        try {
            if (StringUtils.equalsIgnoreCase(
                    requestStage,
                    Constant.REQUEST_STAGE_UPDATE_PROFILE_PICTURE
                )
            ) {
                // Only the upload stage carries ApiStorage. Once the server accepts it, the Base64
                // string that was sent is cached as the avatar, so this screen and HomeActivity
                // show the uploaded bytes.
                if (apiStorage != null) {
                    val fileContent = apiStorage.fileContent
                    val baseResponse = Gson().fromJson(response, BaseResponse::class.java)
                    if (!baseResponse.success) {
                        showError(baseResponse, "Failed to update profile picture")
                    } else if (fileContent != null) {
                        SessionLoader.storeUserAvatarSession(
                            requireActivity().getSharedPreferences(
                                Constant.PREF_SESSION,
                                Constant.PREF_MODE
                            ), fileContent
                        )
                        // Must run after the store above, since loadUserAvatar reads the picture
                        // back from SharedPreferences rather than taking it as an argument.
                        loadUserAvatar()
                        (requireActivity() as HomeActivity).reloadProfilePicture()
                    }
                }
            } else if (StringUtils.equalsIgnoreCase(
                    Constant.REQUEST_STAGE_REMOVE_PROFILE_PICTURE,
                    requestStage
                )
            ) {
                val baseResponse =
                    Gson().fromJson(response, BaseResponse::class.java)
                if (baseResponse.success) {
                    // The cached avatar is cleared before the GET is sent. If the GET then returns
                    // no content, refreshProfilePicture does not write the cache again, and the
                    // old image is not redrawn from it.
                    SessionLoader.removeUserAvatarSession(
                        requireActivity().getSharedPreferences(
                            Constant.PREF_SESSION,
                            Constant.PREF_MODE
                        )
                    )
                    callApi(
                        Constant.ENDPOINT_API_GET_PROFILE_PICTURE,
                        Constant.METHOD_GET,
                        Constant.REQUEST_STAGE_GET_PROFILE_PICTURE,
                        SessionLoader.getSession(
                            requireActivity().getSharedPreferences(
                                Constant.PREF_SESSION,
                                Constant.PREF_MODE
                            )
                        ),
                        null,
                        null
                    )
                } else {
                    showError(baseResponse, "Failed to remove profile picture")
                }
            } else if (StringUtils.equalsIgnoreCase(
                    requestStage,
                    Constant.REQUEST_STAGE_GET_PROFILE_PICTURE
                )
            ) {
                // A successful reply is handed to refreshProfilePicture, which decides between
                // caching new content and falling back to the default icon.
                val resp = Gson().fromJson(
                    response,
                    ResponseProfilePicture::class.java
                )
                if (resp.success) {
                    refreshProfilePicture(resp)
                } else {
                    showError(resp, "Failed to reload profile picture")
                }
            }
        } catch (ex: Exception) {
        }
    }

    override fun apiHandler(requestStage: String, response: InputStream?, apiStorage: ApiStorage?) {
        TODO("Not yet implemented")
    }

    fun refreshProfilePicture(resp: ResponseProfilePicture) {
        // When the response has no content, nothing is cached and the avatar view shows the
        // layout's default image.
        val content = resp.data?.profilePicture?.content
        if (content != null) {
            SessionLoader.storeUserAvatarSession(
                requireActivity().getSharedPreferences(
                    Constant.PREF_SESSION,
                    Constant.PREF_MODE
                ), content
            )
            loadUserAvatar()
            (requireActivity() as HomeActivity).reloadProfilePicture()
        } else {
            // loadUserAvatar leaves the view unchanged when nothing is cached, so the fallback
            // icon has to be set here directly. The fixed size and CENTER_CROP that loadUserAvatar
            // may have applied earlier are not reset.
            avatarUser.setImageResource(R.mipmap.ic_launcher)
            (requireActivity() as HomeActivity).reloadProfilePicture()
        }
    }

    override fun databaseHandler(roomResult: RoomResult) {
        TODO("Not yet implemented")
    }

    /**
     * LatteDialog reports the chosen option here. Only the remove-avatar option is handled, and
     * any other option leaves the dialog open. The dialog closes once the removal request has been
     * issued, not when its reply arrives.
     */
    override fun dialogHandler(option: String) {
        if (StringUtils.equalsIgnoreCase(option, Constant.DIALOG_OPTION_REMOVE_AVATAR)) {
            callApi(
                Constant.ENDPOINT_API_REMOVE_PROFILE_PICTURE,
                Constant.METHOD_POST,
                Constant.REQUEST_STAGE_REMOVE_PROFILE_PICTURE,
                SessionLoader.getSession(
                    requireActivity().getSharedPreferences(
                        Constant.PREF_SESSION,
                        Constant.PREF_MODE
                    )
                ),
                null,
                null
            )
            dialog.dismiss()
        }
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

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.fragment_profile, container, false)
        // If initComponent throws partway, the views bound after the failing step stay
        // uninitialised, but the inflated root is still returned.
        try {
            initComponent(root)
        } catch (ex: Exception) {
        }
        return root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        viewModel = ViewModelProvider(this).get(ProfileViewModel::class.java)
    }

    override fun addPage() {
        TODO("Not yet implemented")
    }

    override fun loadMoreData() {
        TODO("Not yet implemented")
    }

    /**
     * Binds the views, fills them from the session cache, and registers both result launchers.
     * AndroidX requires registerForActivityResult to be called before the fragment is started, and
     * calling it from onCreateView meets that rule. Each new view therefore gets new launchers and
     * a new dialog.
     */
    fun initComponent(root: View) {
        avatarUser = root.findViewById(R.id.avatarUser)
        txtUsername = root.findViewById(R.id.txtUsername)
        txtFullName = root.findViewById(R.id.txtFullName)
        txtBirthDate = root.findViewById(R.id.txtBirthDate)
        txtGender = root.findViewById(R.id.txtGender)
        txtEmail = root.findViewById(R.id.txtEmail)
        txtMobile = root.findViewById(R.id.txtMobile)
        btnEdit = root.findViewById(R.id.btnEdit)
        btnChangePassword = root.findViewById(R.id.btnChangePassword)
        restoreUserProfile()
        loadUserAvatar()

        val resultLauncherCamera =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == RESULT_OK) {
                    // The returned bitmap is re-encoded as JPEG at quality 100, the highest
                    // setting. The bytes sent are therefore a fresh JPEG, not the camera's
                    // original file.
                    val imageBitmap = result.data?.extras?.get("data") as Bitmap
                    val stream = ByteArrayOutputStream()
                    imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                    sendImage(Constant.FILENAME_CAMERA, stream.toByteArray())
                }
                // Runs on both RESULT_OK and cancel, so the dialog closes either way.
                dialog.dismiss()
            }

        val resultLauncherAlbum =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                // A cancelled picker returns no data
                if (result.data != null && result.data!!.data != null && result.data!!.data!!.path != null) {
                    // openInputStream can return null, and then nothing is sent. use closes the
                    // stream even if reading throws.
                    requireContext().contentResolver.openInputStream(result.data!!.data!!)?.use { inputStream ->
                        val buffer = ByteArrayOutputStream()
                        // Reads chunks of up to BUFFER_SIZE bytes and writes only the count
                        // actually read. For example, a 300-byte final read adds exactly 300
                        // bytes. read returns -1 at end of stream, which ends the loop.
                        var arr = ByteArray(Constant.BUFFER_SIZE)
                        var bytesRead = inputStream.read(arr)
                        while (bytesRead != -1) {
                            buffer.write(arr, 0, bytesRead)
                            arr = ByteArray(Constant.BUFFER_SIZE)
                            bytesRead = inputStream.read(arr)
                        }
                        sendImage(Constant.FILENAME_ALBUM, buffer.toByteArray())
                    }
                }
                dialog.dismiss()
            }

        // Passing this lets the dialog route its option choices back through dialogHandler.
        dialog = LatteDialog(resultLauncherCamera, resultLauncherAlbum, this)

        avatarUser.setOnClickListener {
            dialog.show(parentFragmentManager, "Update Avatar")
        }
        btnEdit.setOnClickListener {
            findNavController().navigate(R.id.action_nav_profile_to_nav_edit_profile)
        }
        btnChangePassword.setOnClickListener {
            findNavController().navigate(R.id.action_nav_profile_to_nav_change_password)
        }
    }

    /**
     * With no stored session, every field keeps its layout text.
     */
    private fun restoreUserProfile() {
        val userSession = SessionLoader.retrieveUserSession(
            requireActivity().getSharedPreferences(
                Constant.PREF_SESSION,
                Constant.PREF_MODE
            )
        )
        if (userSession != null) {
            txtUsername.text = userSession.username
            txtFullName.text = userSession.fullname
            // A null birthdate skips formatting, so the field keeps whatever text it already had.
            if (userSession.birthdate != null) txtBirthDate.text =
                SimpleDateFormat(Constant.DATE_FORMAT_VIEW).format(userSession.birthdate)
            txtGender.text = userSession.gender
            txtEmail.text = userSession.email
            txtMobile.text = userSession.mobile
        }
    }

    fun sendImage(filename: String, bytes: ByteArray) {
        // encodeBase64 produces unchunked output, four characters for every three bytes. A
        // 30,000-byte image therefore becomes a 40,000-character string.
        val fileContent = String(Base64.encodeBase64(bytes))
        // The same string goes into the request body and into ApiStorage. When the upload
        // succeeds, apiHandler can then cache exactly what was sent without fetching it back.
        callApi(
            Constant.ENDPOINT_API_UPDATE_PROFILE_PICTURE,
            Constant.METHOD_POST,
            Constant.REQUEST_STAGE_UPDATE_PROFILE_PICTURE,
            SessionLoader.getSession(
                requireActivity().getSharedPreferences(
                    Constant.PREF_SESSION,
                    Constant.PREF_MODE
                )
            ),
            RequestUpdateProfilePicture(filename, fileContent),
            ApiStorage().also { it.fileContent = fileContent })
    }

    override fun runnableHandler(requestStage: String, data: DataRunnable) {
        TODO("Not yet implemented")
    }

    override fun returnPage() {
        TODO("Not yet implemented")
    }

    /**
     * Draws the cached avatar. If nothing is cached, or the cached content cannot be decoded, the
     * view is left unchanged.
     */
    private fun loadUserAvatar() {
        val content = SessionLoader.retrieveUserAvatar(
            requireActivity().getSharedPreferences(
                Constant.PREF_SESSION,
                Constant.PREF_MODE
            )
        )
        if (content != null) {
            val drawable = convertContentToDrawable(content)
            if (drawable != null) {
                // The fixed size and CENTER_CROP are applied only once a drawable has decoded. The
                // image then fills the avatar box, and a non-square picture is cropped to it
                // rather than letterboxed.
                avatarUser.layoutParams.width =
                    resources.getDimension(R.dimen.avatar_width).toInt()
                avatarUser.layoutParams.height =
                    resources.getDimension(R.dimen.avatar_height).toInt()
                avatarUser.scaleType = ImageView.ScaleType.CENTER_CROP
                avatarUser.setImageDrawable(drawable)
            }
        }
    }

}
