/*
 * Empty ViewModel subclass with no fields or methods, holding no state.
 */
package com.bramelix.app.mobile.v3.activity.ui.profile

import androidx.lifecycle.ViewModel

class ProfileViewModel : ViewModel() {

}
