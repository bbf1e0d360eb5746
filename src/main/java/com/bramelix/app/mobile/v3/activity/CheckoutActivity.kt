/*
 * Runs a premium-plan checkout: onCreate reads the plan id and amount from the launching intent,
 * initComponent fetches the plan details, and apiHandler routes each backend reply by its request
 * stage. When the details arrive, loadPremium renders the plan and sets up Google Pay through
 * initPayment, whose button starts requestPayment. The payment sheet's outcome comes back in
 * onActivityResult, and a successful result leads handlePaymentSuccess to post a payment record to
 * the backend. That reply ends in paymentSuccess, which shows the thank-you layout. The amount
 * field is shared by these steps and is replaced by the server's price before any payment starts.
 */
package com.bramelix.app.mobile.v3.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.wallet.AutoResolveHelper
import com.google.android.gms.wallet.IsReadyToPayRequest
import com.google.android.gms.wallet.PaymentData
import com.google.android.gms.wallet.PaymentDataRequest
import com.google.android.gms.wallet.PaymentsClient
import com.google.gson.Gson
import com.bramelix.app.mobile.v3.R
import com.bramelix.app.mobile.v3.bean.ApiStorage
import com.bramelix.app.mobile.v3.bean.DataRunnable
import com.bramelix.app.mobile.v3.bean.RoomResult
import com.bramelix.app.mobile.v3.bean.request.RequestPayment
import com.bramelix.app.mobile.v3.bean.response.ResponseDetailPremium
import com.bramelix.app.mobile.v3.bean.response.ResponsePayment
import com.bramelix.app.mobile.v3.util.Constant
import com.bramelix.app.mobile.v3.util.DateUtil
import com.bramelix.app.mobile.v3.util.PaymentsUtil
import com.bramelix.app.mobile.v3.util.SessionLoader

import java.io.InputStream
import java.math.BigDecimal
import java.util.Date

import org.apache.commons.codec.digest.Md5Crypt
import org.apache.commons.lang3.StringUtils
import org.json.JSONException
import org.json.JSONObject

class CheckoutActivity : BaseActivity() {

    private lateinit var paymentsClient: PaymentsClient
    private lateinit var layoutPremium: LinearLayout
    private lateinit var scrollView: ScrollView
    private lateinit var layoutThankYou: LinearLayout
    private lateinit var btnPay: Button

    private var premiumId: Int? = null
    /**
     * Starts as the intent's integer amount and is overwritten with the server's price in
     * loadPremium; requestPayment and the posted payment body both read it.
     */
    private var amount: BigDecimal = BigDecimal(0)
    private var idToken: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyTheme()
        setContentView(R.layout.activity_checkout)

        if (intent != null) {
            val bundle = intent.extras
            if (bundle != null) {
                // Bundle.getInt returns 0 when the key is absent, so premiumId is non-null
                // whenever the intent carries any extras.
                this.premiumId = bundle.getInt(Constant.PARAM_PREMIUM_ID)
                this.amount = BigDecimal(bundle.getInt(Constant.PARAM_AMOUNT))
            }
        }

        checkSessionRequireLogin()
        initComponent()
    }

    fun initComponent() {
        try {
            this.btnPay = findViewById(R.id.btnPay)
            this.layoutPremium = findViewById(R.id.layoutCheckout)
            this.scrollView = findViewById(R.id.scrollView)
            this.layoutThankYou = findViewById(R.id.layoutThankYou)

            val prefs = getSharedPreferences(Constant.PREF_SESSION, Constant.PREF_MODE)
            val session = SessionLoader.getSession(prefs)
            // The premium id is formatted into the detail endpoint, and the reply arrives in
            // apiHandler under REQUEST_STAGE_GET_DETAIL_PREMIUM.
            val url = String.format(Constant.ENDPOINT_API_GET_DETAIL_PREMIUM, this.premiumId)
            callApi(url, Constant.METHOD_GET, Constant.REQUEST_STAGE_GET_DETAIL_PREMIUM, session, null, null)
        } catch (e: Exception) {
        }
    }

    override fun databaseHandler(roomResult: RoomResult) {
        TODO("Not yet implemented")
    }

    /**
     * Dispatches case-insensitively on the stage tag that was given to callApi; a reply with
     * success false goes to showError, and any exception while parsing or handling leaves the
     * screen as it is.
     */
    override fun apiHandler(requestStage: String, response: String?, apiStorage: ApiStorage?) {
        try {
            if (StringUtils.equalsIgnoreCase(requestStage, Constant.REQUEST_STAGE_GET_DETAIL_PREMIUM)) {
                val result = Gson().fromJson(response, ResponseDetailPremium::class.java)
                if (result.success) {
                    loadPremium(result)
                } else {
                    showError(result, "Failed to load premium")
                }
            } else if (StringUtils.equalsIgnoreCase(requestStage, Constant.REQUEST_STAGE_PAYMENT)) {
                val result = Gson().fromJson(response, ResponsePayment::class.java)
                if (result.success) {
                    paymentSuccess(result)
                } else {
                    showError(result, "Something went wrong")
                }
            }
        } catch (ex: Exception) {
        }
    }

    override fun apiHandler(requestStage: String, response: InputStream?, apiStorage: ApiStorage?) {
        TODO("Not yet implemented")
    }

    override fun runnableHandler(requestStage: String, data: DataRunnable) {
        TODO("Not yet implemented")
    }

    override fun toFirstPage() {
        TODO("Not yet implemented")
    }

    override fun toPrevPage() {
        TODO("Not yet implemented")
    }

    override fun toNextPage() {
        TODO("Not yet implemented")
    }

    override fun toLastPage() {
        TODO("Not yet implemented")
    }

    override fun addPage() {
        TODO("Not yet implemented")
    }

    override fun loadMoreData() {
        TODO("Not yet implemented")
    }

    fun loadPremium(resp: ResponseDetailPremium) {
        // Inflates one premium entry, fills it from resp.data and appends it to layoutPremium;
        // when data is null nothing is shown and payment is never set up.
        val layout = layoutInflater.inflate(R.layout.premium_entry, null)

        val txtTitle: TextView = layout.findViewById(R.id.txtTitle)
        val txtPrice: TextView = layout.findViewById(R.id.txtPrice)
        val txtDuration: TextView = layout.findViewById(R.id.txtDuration)
        val txtSubscribed: TextView = layout.findViewById(R.id.txtSubscribed)
        val layoutFeatures: LinearLayout = layout.findViewById(R.id.layoutFeatures)
        val layoutSubscribed: LinearLayout = layout.findViewById(R.id.layoutSubscribed)
        val txtExpiry: TextView = layout.findViewById(R.id.txtExpiry)

        val premium = resp.data
        if (premium != null) {
            // A positive duration such as 30 becomes "30 days"; zero or a negative value becomes
            // "Unlimited".
            val duration = if (premium.duration > 0) {
                "${premium.duration} days"
            } else {
                "Unlimited"
            }

            txtTitle.text = premium.name
            txtDuration.text = duration
            txtPrice.text = premium.price.toString()
            // From here on the checkout charges the server's price rather than the amount passed
            // in the intent.
            amount = premium.price

            for (feature in premium.features) {
                val entry = layoutInflater.inflate(R.layout.feature_entry, null)
                val txtFeature: TextView = entry.findViewById(R.id.txtFeature)

                txtFeature.text = feature.feature
                layoutFeatures.addView(entry)
            }

            // INVISIBLE hides the subscription and expiry views on checkout while keeping their
            // space in the entry layout.
            layoutSubscribed.visibility = View.INVISIBLE
            txtExpiry.visibility = View.INVISIBLE

            layoutPremium.addView(layout)
            // Payment setup waits until the price is known, because requestPayment builds its
            // charge from amount.
            initPayment()
        }
    }

    private fun requestPayment() {

        // Disables the button to prevent multiple clicks.
        btnPay.isClickable = false

        // The integer part of amount is scaled by PaymentsUtil.CENTS and rounded to a Long, which
        // becomes the price in the payment request.
        val price: Long = Math.round(BigDecimal(amount.toInt()).toDouble() * PaymentsUtil.CENTS.toLong())

        val paymentDataRequestJson = PaymentsUtil.getPaymentDataRequest(price, getString(R.string.payment_gateway), getString(R.string.merchant_id))
        if (paymentDataRequestJson == null) {
            return
        }

        val request = PaymentDataRequest.fromJson(paymentDataRequestJson.toString())

        // Since loadPaymentData may show the UI asking the user to select a payment method, we use
        // AutoResolveHelper to wait for the user interacting with it. Once completed,
        // onActivityResult will be called with the result.
        AutoResolveHelper.resolveTask(paymentsClient.loadPaymentData(request), this, LOAD_PAYMENT_DATA_REQUEST_CODE)
    }

    /**
     * Receives the isReadyToPay answer; btnPay becomes visible only when Google Pay can be used,
     * otherwise a toast is shown and the button keeps the visibility the layout gave it.
     */
    private fun setGooglePayAvailable(available: Boolean) {
        if (available) {
            btnPay.visibility = View.VISIBLE
        } else {
            Toast.makeText(baseContext, "Unfortunately, Google Pay is not available on this device", Toast.LENGTH_LONG).show()
        }
    }

    private fun possiblyShowGooglePayButton() {
        val isReadyToPayJson = PaymentsUtil.isReadyToPayRequest() ?: return
        val request = IsReadyToPayRequest.fromJson(isReadyToPayJson.toString())

        // The call to isReadyToPay is asynchronous and returns a Task. We need to provide an
        // OnCompleteListener to be triggered when the result of the call is known.
        val task = paymentsClient.isReadyToPay(request)
        // A null result skips setGooglePayAvailable, while an ApiException shows btnPay disabled
        // and logs the failure.
        task.addOnCompleteListener { completedTask ->
            try {
                completedTask.getResult(ApiException::class.java)?.let(::setGooglePayAvailable)
            } catch (exception: ApiException) {
                btnPay.visibility = View.VISIBLE
                btnPay.isEnabled = false
                Log.w("isReadyToPay failed", exception)
            }
        }
    }

    /**
     * paymentsClient is created here before the click listener is set, since requestPayment uses
     * it and can only be reached through that listener.
     */
    fun initPayment() {
        paymentsClient = PaymentsUtil.createPaymentsClient(this)

        possiblyShowGooglePayButton()
        btnPay.setOnClickListener { requestPayment() }
    }

    /**
     * Request code handed to AutoResolveHelper.resolveTask and matched in onActivityResult to pick
     * out the Google Pay result.
     */
    private val LOAD_PAYMENT_DATA_REQUEST_CODE = 991

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // value passed in AutoResolveHelper
        when (requestCode) {
            // Every outcome of the payment sheet, whether success, cancel or error, ends by making
            // btnPay clickable again.
            LOAD_PAYMENT_DATA_REQUEST_CODE -> {
                when (resultCode) {
                    Activity.RESULT_OK ->
                        if (data != null) {
                            PaymentData.getFromIntent(data)?.let(::handlePaymentSuccess)
                        }

                    Activity.RESULT_CANCELED -> {
                        // Nothing to here normally - the user simply cancelled without selecting a
                        // payment method.
                    }

                    AutoResolveHelper.RESULT_ERROR -> {
                        AutoResolveHelper.getStatusFromIntent(data)?.let {
                            handleError(it.statusCode)
                        }
                    }
                }

                // Re-enables the Google Pay payment button.
                btnPay.isClickable = true
            }
        }
    }

    private fun handleError(statusCode: Int) {

    }

    /**
     * The Google Pay result is read as JSON; if paymentMethodData.info.billingAddress.name is
     * missing, a JSONException skips both the toast and the backend call.
     */
    private fun handlePaymentSuccess(paymentData: PaymentData) {
        val paymentInformation = paymentData.toJson()

        try {
            val paymentMethodData = JSONObject(paymentInformation).getJSONObject("paymentMethodData")
            val billingName = paymentMethodData.getJSONObject("info")
                    .getJSONObject("billingAddress").getString("name")

            Toast.makeText(baseContext, "Payment Success", Toast.LENGTH_LONG).show()

            val prefs = getSharedPreferences(Constant.PREF_SESSION, Constant.PREF_MODE)
            val session = SessionLoader.getSession(prefs)
            if (this.premiumId != null) {
                val id = this.premiumId!!
                val method = "MASTERCARD"
                // The payment id is an MD5-crypt hash of the formatted current time;
                // Md5Crypt.md5Crypt adds a random salt, so two calls give different ids.
                val payId = Md5Crypt.md5Crypt(DateUtil.formatSystemDate(Date()).toByteArray(charset(Constant.CHARSET_UTF_8)))

                // The reply comes back to apiHandler under REQUEST_STAGE_PAYMENT, which calls
                // paymentSuccess when it reports success.
                callApi(Constant.ENDPOINT_API_PAYMENT, Constant.METHOD_POST, Constant.REQUEST_STAGE_PAYMENT, session, RequestPayment(id, payId, method, amount), null)
            }
        } catch (error: JSONException) {
        }
    }

    /**
     * Swaps the checkout content for the thank-you layout; resp itself is not read.
     */
    fun paymentSuccess(resp: ResponsePayment) {
        layoutThankYou.visibility = View.VISIBLE
        scrollView.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
    }

    override fun refreshDownloadStatus(stage: String?, message: String?) {
        TODO("Not yet implemented")
    }

}
