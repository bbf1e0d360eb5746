/*
 * Backs the password-change screen. onCreateView inflates fragment_password and binds the three
 * password fields through initComponent. onActivityCreated later gets a PasswordViewModel scoped
 * to this fragment.
 */
package com.bramelix.app.mobile.v3.activity.ui.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.bramelix.app.mobile.v3.R

class PasswordFragment : Fragment() {

    companion object {
        fun newInstance() = PasswordFragment()
    }

    private lateinit var viewModel: PasswordViewModel

    lateinit var inputPassword : EditText
    lateinit var inputNewPassword : EditText
    lateinit var inputRepeatPassword : EditText
    lateinit var btnSubmit : EditText

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_password, container, false)

        // Any exception thrown while binding is caught and dropped, so the inflated view is still
        // returned. A field that was not bound stays an uninitialized lateinit property and throws
        // if read.
        try{
            initComponent(view)
        }catch (e: Exception){

        }

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // ViewModelProvider(this) scopes the view model to this fragment, so the same instance is
        // returned across configuration changes while the fragment exists.
        viewModel = ViewModelProvider(this).get(PasswordViewModel::class.java)

    }

    fun initComponent(view: View){
        inputPassword = view.findViewById(R.id.inputPassword)
        inputNewPassword = view.findViewById(R.id.inputNewPassword)
        inputRepeatPassword = view.findViewById(R.id.inputRepeatPassword)
    }

}
