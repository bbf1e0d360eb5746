/*
 * Empty view model that HistoryFragment obtains; it holds no state.
 */
package com.bramelix.app.mobile.v3.activity.ui.history

import androidx.lifecycle.ViewModel

class HistoryViewModel : ViewModel() {
}
