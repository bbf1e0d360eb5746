/*
 * A ConstraintLayout that carries an optional PaymentChannel, null until it is assigned.
 */
package com.bramelix.app.mobile.v3.view

import android.content.Context

import androidx.constraintlayout.widget.ConstraintLayout

import com.bramelix.app.mobile.v3.bean.PaymentChannel

class PaymentChannelView(context: Context):ConstraintLayout(context) {
    var paymentChannel: PaymentChannel? = null
}
