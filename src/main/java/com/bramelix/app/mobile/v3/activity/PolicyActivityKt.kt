@file:JvmName("PolicyActivityKt")

package com.bramelix.app.mobile.v3.activity

import android.webkit.WebView
import android.widget.Button

/**
 * Declared at file level, so every PolicyActivity instance shares one pair. initComponent
 * reassigns both.
 */
lateinit var btnClose: Button
lateinit var webViewPolicy: WebView
