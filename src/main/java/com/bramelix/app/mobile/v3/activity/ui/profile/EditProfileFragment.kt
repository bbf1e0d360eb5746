/*
 * Lets the user edit the profile kept in shared preferences and send the changes to the server.
 * When the view is created, it adds one radio button per gender, fills the fields from the stored
 * user and sets up a date picker and the submit button. Submitting posts the form with the stored
 * session id. The reply comes back through the string apiHandler, and a success triggers a session
 * request whose reply is stored before the screen pops back. The request stage string is what
 * tells the two replies apart.
 */
package com.bramelix.app.mobile.v3.activity.ui.profile

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.view.get
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.google.gson.Gson
import com.bramelix.app.mobile.v3.R
import com.bramelix.app.mobile.v3.activity.ui.BaseFragment
import com.bramelix.app.mobile.v3.bean.ApiStorage
import com.bramelix.app.mobile.v3.bean.DataRunnable
import com.bramelix.app.mobile.v3.bean.RoomResult
import com.bramelix.app.mobile.v3.bean.User
import com.bramelix.app.mobile.v3.bean.request.BaseRequest
import com.bramelix.app.mobile.v3.bean.request.RequestProfile
import com.bramelix.app.mobile.v3.bean.response.BaseResponse
import com.bramelix.app.mobile.v3.bean.response.ResponseSession
import com.bramelix.app.mobile.v3.enums.GenderEnum
import com.bramelix.app.mobile.v3.util.Constant
import com.bramelix.app.mobile.v3.util.DateUtil
import com.bramelix.app.mobile.v3.util.SessionLoader
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import org.apache.commons.lang3.StringUtils

class EditProfileFragment : BaseFragment() {

    /**
     * These views are bound in initComponent during onCreateView, so reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var btnSubmit: Button
    lateinit var txtUsername: TextView
    lateinit var layoutProfile: LinearLayout
    lateinit var inputFullName: EditText
    lateinit var txtBirthDate: TextView
    lateinit var inputMobile: TextView
    lateinit var inputEmail: TextView
    lateinit var radioGroupGender: RadioGroup

    private lateinit var viewModel: EditProfileViewModel

    companion object {
        fun newInstance() = EditProfileFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_edit_profile, container, false)
        try {
            initComponent(view)
        } catch (e: Exception) {
        }
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The view model is scoped to this fragment, so it lasts across configuration changes of
        // this screen.
        viewModel = ViewModelProvider(this).get(EditProfileViewModel::class.java)
    }

    fun initComponent(view: View) {
        txtUsername = view.findViewById(R.id.txtUsername)
        inputFullName = view.findViewById(R.id.inputFullName)
        txtBirthDate = view.findViewById(R.id.txtBirthDate)
        radioGroupGender = view.findViewById(R.id.radioGroupGender)
        inputMobile = view.findViewById(R.id.inputMobile)
        inputEmail = view.findViewById(R.id.inputEmail)
        btnSubmit = view.findViewById(R.id.btnSubmit)
        layoutProfile = view.findViewById(R.id.layoutProfile)

        layoutProfile.visibility = View.VISIBLE

        // Buttons are added in values() order, so each button's index in the group equals its
        // enum's ordinal, which loadUserProfile relies on.
        val genders: Array<out GenderEnum> = GenderEnum.values()
        for (gender in genders) {
            val rdButton = RadioButton(context)
            rdButton.text = getString(gender.resourceId)
            radioGroupGender.addView(rdButton)
        }
        // This must run after the buttons exist, because it checks a gender button by index.
        loadUserProfile()

        btnSubmit.setOnClickListener {
            // no button is checked when the stored profile has no gender
            val radioButton =
                radioGroupGender.findViewById<View>(radioGroupGender.checkedRadioButtonId) as RadioButton?
            var gender: Int? = null
            // The gender is found by comparing the checked button's label with each enum's string,
            // ignoring case. With no button checked, the label is null, no comparison matches and
            // gender stays null.
            for (genderOption in GenderEnum.values()) {
                if (StringUtils.equalsIgnoreCase(
                        radioButton?.text,
                        getString(genderOption.resourceId)
                    )
                ) {
                    gender = genderOption.code
                    break
                }
            }
            // An empty birth date field sends null. Otherwise the text is parsed with the input
            // pattern and reformatted with the system pattern for the request.
            var birthDate: String? = null
            val dateFormat: SimpleDateFormat = SimpleDateFormat(Constant.DATE_FORMAT_INPUT)
            if (txtBirthDate.text.isNotEmpty()) {
                val date: Date = dateFormat.parse(txtBirthDate.text.toString())
                val newFormat: SimpleDateFormat = SimpleDateFormat(Constant.DATE_FORMAT_SYSTEM)
                birthDate = newFormat.format(date)
            }
            // Empty text fields are sent as empty strings, not null.
            val request: BaseRequest = RequestProfile(
                inputEmail.text.toString(),
                inputMobile.text.toString(),
                birthDate,
                gender,
                inputFullName.text.toString()
            )
            // The session id is read fresh from shared preferences on each submit.
            val sessionId: String? = SessionLoader.getSession(
                requireActivity().getSharedPreferences(
                    Constant.PREF_SESSION,
                    Constant.PREF_MODE
                )
            )
            // The stage given here is what apiHandler matches to route the reply.
            callApi(
                Constant.ENDPOINT_API_UPDATE_PROFILE,
                Constant.METHOD_POST,
                Constant.REQUEST_STAGE_UPDATE_PROFILE,
                sessionId,
                request,
                null
            )
        }
    }

    /**
     * If no user is stored, the fields stay blank and the birth date field gets no click listener.
     */
    fun loadUserProfile() {
        val user: User? = SessionLoader.retrieveUserSession(
            requireActivity().getSharedPreferences(
                Constant.PREF_SESSION,
                Constant.PREF_MODE
            )
        )
        if (user != null) {
            txtUsername.text = user.username
            inputFullName.setText(user.fullname, TextView.BufferType.EDITABLE)
            inputMobile.setText(user.mobile, TextView.BufferType.EDITABLE)
            inputEmail.setText(user.email, TextView.BufferType.EDITABLE)
            // A stored birth date is shown in input format and becomes the picker's starting date.
            // Without one, the picker starts at the current date.
            user.birthdate?.let {
                txtBirthDate.setText(
                    DateUtil.formatInputDate(it),
                    TextView.BufferType.NORMAL
                )
                initBirthDateInput(it)
            } ?: initBirthDateInput(null)
            val gender = user.gender
            if (gender != null) {
                // "Male" or "1" checks the male button, and any other non-null value checks the
                // female one. For example, "2" or "Female" both select female.
                if (gender.equals("Male") or gender.equals("1")) {
                    radioGroupGender.check(radioGroupGender[GenderEnum.MALE.ordinal].id)
                } else {
                    radioGroupGender.check(radioGroupGender[GenderEnum.FEMALE.ordinal].id)
                }
            }
        }
    }

    /**
     * The reply is handled in two steps. A failed update shows an error. A successful update leads
     * to a GET of the session, and the session reply is stored before the screen is left.
     */
    override fun apiHandler(requestStage: String, response: String?, apiStorage: ApiStorage?) {
        try {
            if (StringUtils.equalsIgnoreCase(Constant.REQUEST_STAGE_UPDATE_PROFILE, requestStage)) {
                val resp: BaseResponse = Gson().fromJson(response, BaseResponse::class.java)
                if (!resp.success) {
                    // handle error
                    showError(resp, "Failed to update profile")
                } else {
                    val sessionId: String? = SessionLoader.getSession(
                        requireActivity().getSharedPreferences(
                            Constant.PREF_SESSION,
                            Constant.PREF_MODE
                        )
                    )
                    // The session is fetched again after the update so that the stored user
                    // reflects the new profile.
                    callApi(
                        Constant.ENDPOINT_API_GET_SESSION,
                        Constant.METHOD_GET,
                        Constant.REQUEST_STAGE_GET_SESSION,
                        sessionId,
                        null,
                        null
                    )
                }
            } else if (StringUtils.equalsIgnoreCase(
                    Constant.REQUEST_STAGE_GET_SESSION,
                    requestStage
                )
            ) {
                // If the session reply has success false, nothing happens and the screen stays
                // open.
                val resp: ResponseSession = Gson().fromJson(response, ResponseSession::class.java)
                if (resp.success) {
                    storeSession(resp)
                    // The screen only pops back after the new session has been stored.
                    findNavController().popBackStack()
                }
            }
        } catch (e: Exception) {
            // Any exception in either step, such as a reply that fails to parse, shows a generic
            // error, but only while the fragment is still attached.
            if (isAdded) showError(BaseResponse(false, null), null)
        }
    }

    override fun apiHandler(
        requestStage: String,
        response: InputStream?,
        apiStorage: ApiStorage?
    ) {
        TODO("Not yet implemented")
    }

    override fun databaseHandler(roomResult: RoomResult) {
        TODO("Not yet implemented")
    }

    /**
     * The calendar is filled once, so every time the picker opens it starts at this date, not at a
     * date picked earlier.
     */
    fun initBirthDateInput(dt: Date?) {
        val cal = Calendar.getInstance()
        dt?.let { cal.time = it }
        txtBirthDate.setOnClickListener {
            val picker = DatePickerDialog(
                requireContext(),
                DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
                    val c = Calendar.getInstance()
                    c.set(Calendar.YEAR, year)
                    c.set(Calendar.MONTH, month)
                    c.set(Calendar.DAY_OF_MONTH, dayOfMonth)

                    txtBirthDate.setText(DateUtil.formatInputDate(c.time))
                },
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH)
            )
            picker.show()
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

    override fun dialogHandler(option: String) {
        TODO("Not yet implemented")
    }

    override fun runnableHandler(requestStage: String, data: DataRunnable) {
        TODO("Not yet implemented")
    }

    override fun addPage() {
        TODO("Not yet implemented")
    }

    override fun loadMoreData() {
        TODO("Not yet implemented")
    }

    override fun returnPage() {
        TODO("Not yet implemented")
    }

    /**
     * The user and the subscription are each written only when the response includes them, so a
     * missing part leaves its stored value as it was.
     */
    protected fun storeSession(resp: ResponseSession) {
        resp.currentUser?.let {
            SessionLoader.storeUserSession(
                requireActivity().getSharedPreferences(
                    Constant.PREF_SESSION,
                    Constant.PREF_MODE
                ), it
            )
        }
        resp.subscription?.let {
            SessionLoader.storeSubscription(
                requireActivity().getSharedPreferences(
                    Constant.PREF_SESSION,
                    Constant.PREF_MODE
                ), it
            )
        }
    }

}
