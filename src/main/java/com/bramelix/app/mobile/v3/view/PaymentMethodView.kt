/*
 * A ConstraintLayout view made from a Context alone, carrying a PaymentMethod that stays null
 * until callers assign one.
 */
package com.bramelix.app.mobile.v3.view

import android.content.Context

import androidx.constraintlayout.widget.ConstraintLayout

import com.bramelix.app.mobile.v3.bean.PaymentMethod

class PaymentMethodView(context: Context) : ConstraintLayout(context) {

    var paymentMethod: PaymentMethod? = null
}
