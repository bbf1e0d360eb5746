/*
 * Empty ViewModel that LogoutFragment obtains; it holds no state.
 */
package com.bramelix.app.mobile.v3.activity.ui.home

import androidx.lifecycle.ViewModel

class LogoutViewModel : ViewModel() {

}
