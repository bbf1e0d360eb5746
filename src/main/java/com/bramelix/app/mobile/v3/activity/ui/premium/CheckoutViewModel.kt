/*
 * Empty view model that CheckoutFragment obtains through ViewModelProvider.
 */
package com.bramelix.app.mobile.v3.activity.ui.premium

import androidx.lifecycle.ViewModel

class CheckoutViewModel : ViewModel() {
}
