/*
 * Declares an empty ViewModel with no state or methods.
 */
package com.bramelix.app.mobile.v3.activity.ui.home

import androidx.lifecycle.ViewModel

class SearchViewModel : ViewModel() {
}
