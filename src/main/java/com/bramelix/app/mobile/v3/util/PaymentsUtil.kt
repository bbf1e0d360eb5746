/*
 * Builds the JSON requests of the Google Pay API, version 2.0, for card payments tokenized through
 * a payment gateway, and creates a PaymentsClient in the test environment. baseCardPaymentMethod
 * gives the card settings, cardPaymentMethod adds gateway tokenization, and the two request
 * builders attach these to baseRequest. That object is one shared instance: both builders add
 * fields to it and return it, so fields set by getPaymentDataRequest stay on it for later
 * isReadyToPayRequest calls.
 */
package com.bramelix.app.mobile.v3.util

import android.app.Activity
import com.google.android.gms.wallet.PaymentsClient
import com.google.android.gms.wallet.Wallet
import com.google.android.gms.wallet.WalletConstants
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.math.BigDecimal

object PaymentsUtil {
    val CENTS:BigDecimal = BigDecimal(100)

    val COUNTRY_CODE: String = "US"

    val CURRENCY_CODE: String = "USD"

    val baseRequest: JSONObject = JSONObject()
            .put("apiVersion", 2)
            .put("apiVersionMinor", 0)

    val allowedCardNetworks: JSONArray = JSONArray(listOf(
            "AMEX",
            "DISCOVER",
            "INTERAC",
            "JCB",
            "MASTERCARD",
            "VISA"
    ))

    val allowedCardAuthMethods: JSONArray = JSONArray(listOf(
            "PAN_ONLY",
            "CRYPTOGRAM_3DS"
    ))

    val merchantInfo: JSONObject = JSONObject().put("merchantName", "Example Merchant")

    fun gatewayTokenizationSpecification(gateway: String, merchantId: String): JSONObject {
        return JSONObject().apply {
            put("type", "PAYMENT_GATEWAY")
            put("parameters", JSONObject(mapOf(
                    "gateway" to gateway,
                    "gatewayMerchantId" to merchantId)))
        }
    }

    /**
     * Each call builds a new object, while the network and auth method arrays are the shared
     * instances above; a full-format billing address is required.
     */
    fun baseCardPaymentMethod(): JSONObject {
        val parameters = JSONObject().apply {
            put("allowedAuthMethods", PaymentsUtil.allowedCardAuthMethods)
            put("allowedCardNetworks", PaymentsUtil.allowedCardNetworks)
            put("billingAddressRequired", true)
            put("billingAddressParameters", JSONObject().put("format", "FULL"))
        }

        return JSONObject().apply {
            put("type", "CARD")
            put("parameters", parameters)
        }
    }

    /**
     * Adds tokenizationSpecification to a fresh base card method; this form goes into the payment
     * data request, while isReadyToPayRequest uses the base form without it.
     */
    fun cardPaymentMethod(gateway: String, merchantId: String): JSONObject {
        val cardPaymentMethod = PaymentsUtil.baseCardPaymentMethod()
        cardPaymentMethod.put("tokenizationSpecification",
                PaymentsUtil.gatewayTokenizationSpecification(gateway, merchantId))

        return cardPaymentMethod
    }

    fun createPaymentsClient(activity: Activity): PaymentsClient {
        val walletOptions = Wallet.WalletOptions.Builder().setEnvironment(WalletConstants.ENVIRONMENT_TEST).build()
        return Wallet.getPaymentsClient(activity, walletOptions)
    }


    /**
     * Replaces allowedPaymentMethods on the shared request and returns that object, or null if the
     * JSON library throws.
     */
    fun isReadyToPayRequest(): JSONObject? =
            try {
                baseRequest.put("allowedPaymentMethods", JSONArray().put(baseCardPaymentMethod()))
                baseRequest
            } catch (e: JSONException) {
                null
            }

    fun getPaymentDataRequest(priceCents: Long, gateway: String, merchantId: String): JSONObject? {
        try {

            val cardPaymentMethod = JSONArray()
            cardPaymentMethod.put(PaymentsUtil.cardPaymentMethod(gateway, merchantId))
            baseRequest.put("allowedPaymentMethods", cardPaymentMethod)

            // Transaction info uses FINAL status, the US country code and USD; shipping address is
            // required, limited to US and GB, without a phone number.
            baseRequest.put("transactionInfo", getTransactionInfo(priceCents.toString()))
            baseRequest.put("merchantInfo", PaymentsUtil.merchantInfo)

            baseRequest.put("shippingAddressParameters", JSONObject().apply {
                put("phoneNumberRequired", false)

                put("allowedCountryCodes", JSONArray(listOf("US", "GB")))
            })
            baseRequest.put("shippingAddressRequired", true)

            return baseRequest
        } catch (e: JSONException) {
            return null
        }

    }


    fun getTransactionInfo(price: String): JSONObject {
        return JSONObject().apply {
            put("totalPrice", price)
            put("totalPriceStatus", "FINAL")
            put("countryCode", PaymentsUtil.COUNTRY_CODE)
            put("currencyCode", PaymentsUtil.CURRENCY_CODE)
        }
    }
}
