/*
 * A view model with no state, obtained by the edit profile fragment for its own scope.
 */
package com.bramelix.app.mobile.v3.activity.ui.profile

import androidx.lifecycle.ViewModel

class EditProfileViewModel : ViewModel() {

}
