/*
 * Empty view model that PasswordFragment gets through ViewModelProvider; it holds no state.
 */
package com.bramelix.app.mobile.v3.activity.ui.profile

import androidx.lifecycle.ViewModel

class PasswordViewModel : ViewModel() {

}
