/*
 * Empty ViewModel that FavouriteFragment gets from ViewModelProvider in onActivityCreated.
 */
package com.bramelix.app.mobile.v3.activity.ui.favourite

import androidx.lifecycle.ViewModel

class FavouriteViewModel : ViewModel() {

}
