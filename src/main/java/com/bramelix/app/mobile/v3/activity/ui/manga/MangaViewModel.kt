/*
 * Declares a ViewModel subclass that holds no state and adds no behaviour.
 */
package com.bramelix.app.mobile.v3.activity.ui.manga

import androidx.lifecycle.ViewModel

class MangaViewModel : ViewModel() {
}
