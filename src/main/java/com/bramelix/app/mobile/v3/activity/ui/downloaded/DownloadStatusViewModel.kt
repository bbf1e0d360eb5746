/*
 * Declares an empty ViewModel that holds no state and defines no behaviour.
 */
package com.bramelix.app.mobile.v3.activity.ui.downloaded

import androidx.lifecycle.ViewModel

class DownloadStatusViewModel : ViewModel() {
}
