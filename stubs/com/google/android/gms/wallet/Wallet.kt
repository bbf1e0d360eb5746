// Stand-in for Google Pay / Wallet (com.google.android.gms.wallet): answers unpaid, always.
package com.google.android.gms.wallet

import android.app.Activity

object Wallet {
    /**
     * Both arguments are ignored here, unlike Google Pay, which uses them.
     */
    @JvmStatic
    fun getPaymentsClient(activity: Activity, options: WalletOptions): PaymentsClient = PaymentsClient()

    class WalletOptions private constructor(val environment: Int) {
        class Builder {
            private var environment = WalletConstants.ENVIRONMENT_TEST

            fun setEnvironment(environment: Int): Builder = apply { this.environment = environment }

            fun build(): WalletOptions = WalletOptions(environment)
        }
    }
}

object WalletConstants {
    const val ENVIRONMENT_TEST = 3
}
