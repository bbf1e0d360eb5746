/*
 * Empty ViewModel paired with the premium screen; it holds no state.
 */
package com.bramelix.app.mobile.v3.activity.ui.premium

import androidx.lifecycle.ViewModel

class PremiumViewModel : ViewModel() {
}
