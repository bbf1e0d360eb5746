/*
 * Empty view model that SettingsFragment gets in onActivityCreated; it holds no state.
 */
package com.bramelix.app.mobile.v3.activity.ui.settings

import androidx.lifecycle.ViewModel

class SettingsViewModel : ViewModel() {

}
