/*
 * Empty ViewModel that CategoryFragment obtains scoped to its own lifecycle.
 */
package com.bramelix.app.mobile.v3.activity.ui.category

import androidx.lifecycle.ViewModel

class CategoryViewModel : ViewModel() {

}
