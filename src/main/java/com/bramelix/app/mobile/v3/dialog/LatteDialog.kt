/*
 * Offers three avatar actions: take a photo, pick an image, or remove the current one. The host
 * passes in the two result launchers and its fragment. onCreate checks the fragment before any
 * dialog is built, and onCreateDialog inflates dialog_profile, keeps its three text views in
 * fields and wires each click. Results never come back to this class: picked or captured images go
 * to the launchers, and removal goes to fragment.dialogHandler.
 */
package com.bramelix.app.mobile.v3.dialog

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment

import com.bramelix.app.mobile.v3.R
import com.bramelix.app.mobile.v3.activity.ui.BaseFragment
import com.bramelix.app.mobile.v3.util.Constant
import com.bramelix.app.mobile.v3.util.RequestCode

/**
 * Avatar options dialog. Camera and picker results go to launchers the host registered, and
 * removal is reported back through the fragment. One the system rebuilds (no launchers, e.g. after
 * a rotation) closes itself; the host opens a new one.
 */
class LatteDialog(
    val cameraLauncher: ActivityResultLauncher<Intent>? = null,
    val imagePickerLauncher: ActivityResultLauncher<Intent>? = null,
    var fragment: BaseFragment? = null
) : DialogFragment() {

    var dialogView: View? = null
    var txtAvatarCamera: TextView? = null
    var txtAvatarAlbum: TextView? = null
    var txtRemoveAvatar: TextView? = null

    /**
     * Request code sent with the camera permission request, so the activity's permission-result
     * callback can tell which request it is answering.
     */
    var CAMERA_REQUEST: Int = RequestCode.CAMERA_REQUEST

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // showsDialog is cleared first so the fragment does not build or show a dialog while it is
        // being dismissed.
        if (fragment == null) {
            showsDialog = false
            dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity)
        val layoutInflater: LayoutInflater = requireActivity().layoutInflater
        dialogView = layoutInflater.inflate(R.layout.dialog_profile, null)
        builder.setView(dialogView)
        txtAvatarCamera = dialogView!!.findViewById(R.id.txtAvatarCamera)
        txtAvatarAlbum = dialogView!!.findViewById(R.id.txtAvatarAlbum)
        txtRemoveAvatar = dialogView!!.findViewById(R.id.txtRemoveAvatar)

        txtAvatarCamera!!.setOnClickListener {

            // requestPermissions returns before the user answers. On a first tap, the check below
            // therefore still sees a denial and the camera does not open; it opens on a later tap
            // once permission is granted.
            if (ContextCompat.checkSelfPermission(requireContext(),
                    Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {

                ActivityCompat.requestPermissions(requireActivity(),
                    arrayOf(Manifest.permission.CAMERA),
                    CAMERA_REQUEST)
            }
            if (ContextCompat.checkSelfPermission(requireContext(),
                    Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

                val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                cameraLauncher?.launch(captureIntent)
            }

        }

        txtAvatarAlbum!!.setOnClickListener {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.type = "image/*"
            val chooser = Intent.createChooser(intent, "Choose Image")
            // With a null launcher the tap does nothing. The chooser's title is a fixed English
            // string.
            imagePickerLauncher?.launch(chooser)

        }

        txtRemoveAvatar!!.setOnClickListener {
            fragment?.dialogHandler(Constant.DIALOG_OPTION_REMOVE_AVATAR)
        }

        return builder.create()
    }

}
