/*
 * Keeps one fixed greeting string in mutable LiveData and exposes it to observers as read-only
 * text.
 */
package com.bramelix.app.mobile.v3.activity.ui.home

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class HomeViewModel : ViewModel() {

    private val _text = MutableLiveData<String>().apply {
        value = "This is home Fragment"
    }
    val text: LiveData<String> = _text
}
