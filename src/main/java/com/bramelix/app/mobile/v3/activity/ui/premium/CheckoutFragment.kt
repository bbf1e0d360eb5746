/*
 * Shows one premium plan and lets the user pay for it with Google Pay. Loading is a chain:
 * callLoadSession requests the session, apiHandler routes the reply to loadSession, which stores
 * the subscription and requests the plan detail, and that reply goes to loadPremium to build the
 * views and then to initPayment. initPayment creates the payments client, asks whether the device
 * can pay to decide the button's state, and wires the button to requestPayment. The payment
 * sheet's outcome comes back through onActivityResult, matched by LOAD_PAYMENT_DATA_REQUEST_CODE,
 * which reports success or errors and makes the button clickable again.
 */
package com.bramelix.app.mobile.v3.activity.ui.premium

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.wallet.AutoResolveHelper
import com.google.android.gms.wallet.IsReadyToPayRequest
import com.google.android.gms.wallet.PaymentData
import com.google.android.gms.wallet.PaymentDataRequest
import com.google.android.gms.wallet.PaymentsClient
import com.google.gson.Gson
import com.bramelix.app.mobile.v3.R
import com.bramelix.app.mobile.v3.activity.ui.BaseFragment
import com.bramelix.app.mobile.v3.bean.ApiStorage
import com.bramelix.app.mobile.v3.bean.DataRunnable
import com.bramelix.app.mobile.v3.bean.RoomResult
import com.bramelix.app.mobile.v3.bean.response.ResponseDetailPremium
import com.bramelix.app.mobile.v3.bean.response.ResponseSession
import com.bramelix.app.mobile.v3.util.Constant
import com.bramelix.app.mobile.v3.util.PaymentsUtil
import com.bramelix.app.mobile.v3.util.SessionLoader
import java.io.InputStream
import java.math.BigDecimal
import org.apache.commons.lang3.StringUtils
import org.json.JSONException
import org.json.JSONObject

class CheckoutFragment : BaseFragment() {

    companion object {
        fun newInstance() = CheckoutFragment()
    }

    /**
     * Request code passed to AutoResolveHelper.resolveTask in requestPayment; onActivityResult
     * acts only on results that carry this code.
     */
    private val LOAD_PAYMENT_DATA_REQUEST_CODE = 991

    private lateinit var viewModel: CheckoutViewModel
    private lateinit var layoutPremium : LinearLayout
    /**
     * Assigned in initComponent; the payment code later changes its visibility, enabled state and
     * clickability, so it must be set before any of that runs.
     */
    private lateinit var btnPay: Button
    /**
     * Created in initPayment, which runs only after a plan has been loaded; requestPayment and
     * possiblyShowGooglePayButton read it and throw if it is not yet set.
     */
    private lateinit var paymentsClient: PaymentsClient

    /**
     * Plan id inserted into the detail endpoint; stays null without arguments, and Bundle.getInt
     * yields 0 when the key is absent.
     */
    private var premiumId : Int? = null
    private var idToken: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        arguments?.let {
            premiumId = it.getInt(Constant.PARAM_PREMIUM_ID)
        }

        val root = inflater.inflate(R.layout.fragment_checkout, container, false)

        // Any exception thrown while finding the views or starting the session request is caught
        // here, and the inflated view is still returned.
        try {
            initComponent(root)
        }
        catch (e : Exception){}

        return root
    }

    fun initComponent(view : View){
        btnPay = view.findViewById(R.id.btnPay)
        layoutPremium = view.findViewById(R.id.layoutCheckout)

        // Starts the load chain; onResume starts it again each time the fragment resumes.
        callLoadSession()
    }

    fun callLoadDetailPremium(){
        val session = SessionLoader.getSession(requireActivity().getSharedPreferences(Constant.PREF_SESSION, Constant.PREF_MODE))
        // Fills the endpoint format with premiumId; a null id is formatted as the text null.
        val apiEndPoint =  String.format(Constant.ENDPOINT_API_GET_DETAIL_PREMIUM, premiumId)

        // The reply arrives in apiHandler under REQUEST_STAGE_GET_DETAIL_PREMIUM.
        callApi(apiEndPoint, Constant.METHOD_GET, Constant.REQUEST_STAGE_GET_DETAIL_PREMIUM, session, null, null)
    }

    override fun apiHandler(requestStage: String, response: String?, apiStorage: ApiStorage?) {
        try {
            // Dispatches on the stage name, ignoring case: detail replies go to loadPremium,
            // session replies go to loadSession, and any other stage is ignored. An unsuccessful
            // reply goes to showError with a fixed message.
            when (StringUtils.equalsIgnoreCase(requestStage, Constant.REQUEST_STAGE_GET_DETAIL_PREMIUM)) {
                true -> {
                    // If response is null, Gson returns null and reading success throws; that,
                    // like any parse error, ends in the catch below with no change to the screen.
                    val resp = Gson().fromJson(response, ResponseDetailPremium::class.java)
                    if (resp.success)  loadPremium(resp)
                    else showError(resp, "Failed to load premium" )
                }
                else ->{
                    when (StringUtils.equalsIgnoreCase(requestStage, Constant.REQUEST_STAGE_GET_SESSION)) {
                        true-> {
                            val resp = Gson().fromJson(response, ResponseSession::class.java)
                            if (resp.success)  loadSession(resp)
                            else showError(resp, "Failed to load session" )
                        }
                        else -> {}
                    }
                }
            }
        }
        catch (e: Exception){

        }

    }

    fun loadPremium(resp: ResponseDetailPremium) {
        // A fresh entry is inflated from premium_entry with no parent on each call, then filled
        // and appended to layoutPremium.
        val entryView = layoutInflater.inflate(R.layout.premium_entry, null)
        val iTitle = entryView.findViewById<View>(R.id.txtTitle)
        val iPrice = entryView.findViewById<View>(R.id.txtPrice)
        val iDuration = entryView.findViewById<View>(R.id.txtDuration)
        val iLayoutFeatures = entryView.findViewById<View>(R.id.layoutFeatures)

        val premium = resp.data
        premium?.let {
            // A positive duration is shown in days, so 30 gives "30 days"; zero or a negative
            // value shows "Unlimited".
            val duration = if (premium.duration > 0) "${premium.duration} days" else "Unlimited"
            (iTitle as TextView).text = premium.name
            (iDuration as TextView).text = duration
            (iPrice as TextView).text = premium.price.toString()

            // One feature_entry row is inflated per feature and added under layoutFeatures in list
            // order.
            for (feature in premium.features){
                val itemView = layoutInflater.inflate(R.layout.feature_entry, null)
                val iFeature = itemView.findViewById<View>(R.id.txtFeature)

                (iFeature as TextView).text = feature.feature
                (iLayoutFeatures as LinearLayout).addView(itemView)
            }

            // Appends to the existing children, so every successful detail reply adds its own
            // entry.
            layoutPremium.addView(entryView)

            // Payment setup waits until a plan is on screen, so the button is wired only after the
            // data exists.
            initPayment()
        }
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

    override fun refreshDownloadStatus() {
        TODO("Not yet implemented")
    }

    override fun addPage() {
        TODO("Not yet implemented")
    }

    override fun loadMoreData() {
        TODO("Not yet implemented")
    }


    private fun requestPayment() {

        // Disables the button to prevent multiple clicks.
        btnPay.isClickable = false

        // The amount is 10 multiplied by PaymentsUtil.CENTS, rounded to a whole Long.
        val priceCents: Long = Math.round(BigDecimal(10).toDouble() * PaymentsUtil.CENTS.toLong())
        val paymentDataRequestJson: JSONObject? = PaymentsUtil.getPaymentDataRequest(
            priceCents,
            getString(R.string.payment_gateway),
            getString(R.string.merchant_id)
        )
        // When PaymentsUtil yields no request JSON, no payment sheet is started.
        if (paymentDataRequestJson == null) {
            return
        }

        val request: PaymentDataRequest =
            PaymentDataRequest.fromJson(paymentDataRequestJson.toString())

        // Since loadPaymentData may show the UI asking the user to select a payment method, we use
        // AutoResolveHelper to wait for the user interacting with it. Once completed,
        // onActivityResult will be called with the result.
        AutoResolveHelper.resolveTask(
            paymentsClient.loadPaymentData(request), requireActivity(), LOAD_PAYMENT_DATA_REQUEST_CODE
        )
    }


    /**
     * The readiness check completes asynchronously, so the click listener is attached before its
     * result decides the button's visibility.
     */
    fun initPayment(){
        paymentsClient = PaymentsUtil.createPaymentsClient(requireActivity())
        possiblyShowGooglePayButton()

        btnPay.setOnClickListener {
            requestPayment()
        }
    }

    fun loadSession(resp: ResponseSession) {
        val subscription  =  resp.subscription
        // With no subscription in the reply, nothing is stored and the plan detail is not
        // requested, so no plan is shown.
        if (subscription != null){
            SessionLoader.storeSubscription(requireActivity().getSharedPreferences(Constant.PREF_SESSION, Constant.PREF_MODE), subscription)
            callLoadDetailPremium()
        }
    }

    override fun apiHandler(
        requestStage: String,
        response: InputStream?,
        apiStorage: ApiStorage?
    ) {
        TODO("Not yet implemented")
    }

    override fun databaseHandler(roomResult: RoomResult) {
        TODO("Not yet implemented")
    }

    override fun dialogHandler(option: String) {
        TODO("Not yet implemented")
    }

    override fun runnableHandler(requestStage: String, data: DataRunnable) {
        TODO("Not yet implemented")
    }

    fun callLoadSession() {
        // Reads the stored session from shared preferences and sends it with the request; the
        // reply returns to apiHandler under REQUEST_STAGE_GET_SESSION.
        val session = SessionLoader.getSession(requireActivity().getSharedPreferences(Constant.PREF_SESSION, Constant.PREF_MODE))
        callApi(Constant.ENDPOINT_API_GET_SESSION, Constant.METHOD_GET, Constant.REQUEST_STAGE_GET_SESSION, session, null, null)
    }

    override fun returnPage() {
        TODO("Not yet implemented")
    }

    override fun onResume() {
        super.onResume()

        // Because initComponent also calls this, the first display starts the session request
        // twice.
        callLoadSession()
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProvider(this).get(CheckoutViewModel::class.java)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results with other request codes are ignored. For this code, every outcome ends by
        // making the button clickable again, which undoes the block set in requestPayment.
        when (requestCode) {
            LOAD_PAYMENT_DATA_REQUEST_CODE -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        // A successful result with no intent, or with no extractable PaymentData,
                        // shows nothing.
                        data?.let { intent ->
                            val paymentData = PaymentData.getFromIntent(intent)
                            paymentData?.let { handlePaymentSuccess(it) }
                        }
                    }
                    Activity.RESULT_CANCELED ->{}
                    AutoResolveHelper.RESULT_ERROR -> {
                        // Status is read from the result intent; if it is null, handleError is not
                        // called.
                        val status = AutoResolveHelper.getStatusFromIntent(data)
                        status?.let {
                            handleError(it.statusCode)
                        }
                    }
                    else ->{}
                }

                // Re-enables the Google Pay payment button.
                btnPay.isClickable = true
            }
        }
    }


    private fun handleError(statusCode: Int) {
    }

    /**
     * Shows the billing name of a completed payment.
     * @param paymentData A response object returned by Google after a payer approves payment.
     */
    private fun handlePaymentSuccess(paymentData: PaymentData) {
        // toJson may return null, in which case nothing is shown.
        val paymentInformation = paymentData.toJson() ?: return

        try {
            // getting the billing name.
            val billingName = JSONObject(paymentInformation).getJSONObject("paymentMethodData")
                .getJSONObject("info")
                .getJSONObject("billingAddress").getString("name")
            Toast.makeText(
                requireContext(), "billing name is $billingName",
                Toast.LENGTH_LONG
            ).show()

        } catch (e: JSONException) {

        }

    }

    /**
     * If isReadyToPay returned `true`, show the button. Otherwise, notify the user that
     * Google Pay is not available.
     *
     * @param available isReadyToPay API response.
     */
    private fun setGooglePayAvailable(available: Boolean) {
        // When Google Pay is unavailable, only a toast is shown, and the button's visibility is
        // left as the layout set it.
        if (available) {
            btnPay.visibility = View.VISIBLE
        } else {
            Toast.makeText(
                requireContext(),
                "Unfortunately, Google Pay is not available on this device",
                Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Determine the user's ability to pay with a payment method supported by your app and display
     * a Google Pay payment button.
     */
    private fun possiblyShowGooglePayButton() {
        // A null request JSON, or a failed parse of it, ends the check without touching the
        // button.
        val isReadyToPayJson = PaymentsUtil.isReadyToPayRequest() ?: return
        val request = IsReadyToPayRequest.fromJson(isReadyToPayJson.toString()) ?: return


        val task = paymentsClient.isReadyToPay(request)

        // Returns true if Google Pay is available.
        task.addOnCompleteListener { completedTask ->
            try {
                // getResult rethrows an API failure as ApiException; a null result leaves the
                // button unchanged.
                val result: Boolean? = completedTask.getResult(ApiException::class.java)
                result?.let {
                    setGooglePayAvailable(it)
                }
            } catch (exception: ApiException) {
                // On an API failure the button is shown but disabled, unlike the unavailable case,
                // which only shows a toast.
                btnPay.visibility = View.VISIBLE
                btnPay.isEnabled = false
            }
        }
    }

}
