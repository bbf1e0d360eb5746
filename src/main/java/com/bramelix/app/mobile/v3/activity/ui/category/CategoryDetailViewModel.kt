/*
 * Empty view model that the category detail fragment obtains per fragment.
 */
package com.bramelix.app.mobile.v3.activity.ui.category

import androidx.lifecycle.ViewModel

class CategoryDetailViewModel : ViewModel()
