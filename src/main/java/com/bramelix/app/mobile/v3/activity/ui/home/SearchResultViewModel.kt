/*
 * Declares an empty ViewModel, which SearchResultFragment fetches from ViewModelProvider.
 */
package com.bramelix.app.mobile.v3.activity.ui.home

import androidx.lifecycle.ViewModel

class SearchResultViewModel : ViewModel() {
}
