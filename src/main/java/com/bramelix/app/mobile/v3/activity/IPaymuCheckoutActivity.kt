/*
 * Shows a checkout screen for one premium plan and lets the user pick a payment channel for it.
 * onCreate reads the plan id and amount from the intent extras, then initComponent binds the views
 * and sends two GET requests: one for the plan detail and one for the payment-method list. Both
 * responses come back through the String apiHandler, which parses each one by its request stage
 * and renders it into the plan or method layouts. Next and Back switch between the plan scroll
 * view and the method scroll view. Tapping a channel starts IPaymuCheckoutPendingActivity with the
 * method code, the channel code and the plan id.
 */
package com.bramelix.app.mobile.v3.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.google.android.gms.wallet.PaymentsClient
import com.google.gson.Gson
import com.bramelix.app.mobile.v3.R
import com.bramelix.app.mobile.v3.bean.ApiStorage
import com.bramelix.app.mobile.v3.bean.DataRunnable
import com.bramelix.app.mobile.v3.bean.PaymentChannel
import com.bramelix.app.mobile.v3.bean.PaymentMethod
import com.bramelix.app.mobile.v3.bean.RoomResult
import com.bramelix.app.mobile.v3.bean.response.BaseResponse
import com.bramelix.app.mobile.v3.bean.response.ResponseDetailPremium
import com.bramelix.app.mobile.v3.bean.response.ResponsePayment
import com.bramelix.app.mobile.v3.bean.response.ResponsePaymentMethodList
import com.bramelix.app.mobile.v3.util.Constant
import com.bramelix.app.mobile.v3.util.SessionLoader
import org.apache.commons.lang3.StringUtils
import java.io.InputStream
import java.math.BigDecimal

class IPaymuCheckoutActivity : BaseActivity() {
    /**
     * Set from the extras in onCreate, placed into the detail endpoint, and forwarded to the
     * pending screen. It stays null only when the intent has no extras.
     */
    private var premiumId: Int? = null
    /**
     * Starts as the amount passed in the extras, then loadPremium replaces it with the price the
     * server returns.
     */
    private var amount: BigDecimal = BigDecimal(0)
    private lateinit var btnNext: Button
    private lateinit var btnBack: Button
    private lateinit var layoutPremium: LinearLayout
    private lateinit var scrollView: ScrollView
    private lateinit var scrollPaymentMethod: ScrollView
    private lateinit var layoutPaymentMethod: LinearLayout
    private lateinit var layoutThankYou: LinearLayout
    private val LOAD_PAYMENT_DATA_REQUEST_CODE = 991
    private var paymentsClient: PaymentsClient? = null
    private var idToken: String? = null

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

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyTheme()
        setContentView(R.layout.activity_ipaymu_checkout)
        // With no extras, both fields keep their defaults. Bundle.getInt returns 0 for a missing
        // key, so an absent id becomes 0 rather than null.
        intent?.extras?.run {
            premiumId = getInt(Constant.PARAM_PREMIUM_ID)
            // Built from an int, so it has scale 0. For example, 150000 becomes BigDecimal 150000
            // with no fractional digits.
            amount = BigDecimal(getInt(Constant.PARAM_AMOUNT))
        }
        checkSessionRequireLogin()
        initComponent()
    }

    fun initComponent() {
        try {
            btnNext = findViewById(R.id.btnNext)
            btnBack = findViewById(R.id.btnBack)
            layoutPremium = findViewById(R.id.layoutCheckout)
            scrollView = findViewById(R.id.scrollView)
            scrollPaymentMethod = findViewById(R.id.scrollPaymentMethod)
            layoutPaymentMethod = findViewById(R.id.layoutPaymentMethod)
            layoutThankYou = findViewById(R.id.layoutThankYou)

            // The two buttons only swap the visibility of the two scroll views. No data is
            // reloaded, so the method list stays built between switches.
            btnNext.setOnClickListener {
                scrollView.visibility = View.GONE
                scrollPaymentMethod.visibility = View.VISIBLE
            }
            btnBack.setOnClickListener {
                scrollPaymentMethod.visibility = View.GONE
                scrollView.visibility = View.VISIBLE
            }
            // The same session object is passed to both requests below.
            val session = SessionLoader.getSession(getSharedPreferences(Constant.PREF_SESSION, Constant.PREF_MODE))

            // premiumId is filled into the placeholder of the endpoint template, so the request
            // targets that one plan.
            val endpoint = String.format(Constant.ENDPOINT_API_GET_DETAIL_PREMIUM, premiumId)
            callApi(endpoint, Constant.METHOD_GET, Constant.REQUEST_STAGE_GET_DETAIL_PREMIUM, session, null, null)

            // The second request is sent right after the first without waiting. Each response is
            // matched by its stage constant in apiHandler, so the order of arrival does not
            // matter.
            callApi(Constant.ENDPOINT_API_PAYMENT_METHOD_LIST, Constant.METHOD_GET, Constant.REQUEST_STAGE_PAYMENT_METHOD_LIST, session, null, null)
        } catch (ex:Exception) {}
    }

    override fun databaseHandler(roomResult: RoomResult) {
        TODO("Not yet implemented")
    }

    /**
     * The stage is matched ignoring case, and a stage that matches none of the three branches is
     * ignored. Any exception while parsing or rendering is reported through showError with a
     * failed BaseResponse and no message.
     */
    override fun apiHandler(requestStage: String, response: String?, apiStorage: ApiStorage?) {
        try {
            val gson = Gson()
            if (StringUtils.equalsIgnoreCase(requestStage, Constant.REQUEST_STAGE_GET_DETAIL_PREMIUM)) {
                val resp = gson.fromJson(response, ResponseDetailPremium::class.java)
                // On a response with success false, showError gets the response and a fixed
                // fallback text for this stage.
                if (resp.success) {
                    loadPremium(resp)
                } else {
                    showError(resp, "Failed to load premium")
                }
            } else if (StringUtils.equalsIgnoreCase(requestStage, Constant.REQUEST_STAGE_PAYMENT)) {
                val resp = gson.fromJson(response, ResponsePayment::class.java)
                if (resp.success) {
                    paymentSuccess(resp)
                } else {
                    showError(resp, "Something went wrong")
                }
            } else if (StringUtils.equalsIgnoreCase(requestStage, Constant.REQUEST_STAGE_PAYMENT_METHOD_LIST)) {
                val resp = gson.fromJson(response, ResponsePaymentMethodList::class.java)
                if (resp.success) {
                    loadPaymentMethodList(resp)
                } else {
                    showError(resp, "Failed to load payment method list")
                }
            }
        } catch (ex:Exception) { showError(BaseResponse(false, null), null) }
    }

    /**
     * Inflates one premium_entry card, fills it and appends it to layoutPremium. The layout is not
     * cleared first, so each successful response adds another card.
     */
    fun loadPremium(resp:ResponseDetailPremium) {
        val inflater = layoutInflater
        val viewPremium = inflater.inflate(R.layout.premium_entry, null)
        val txtTitle = viewPremium.findViewById<TextView>(R.id.txtTitle)
        val txtPrice = viewPremium.findViewById<TextView>(R.id.txtPrice)
        val txtDuration = viewPremium.findViewById<TextView>(R.id.txtDuration)
        val txtSubscribed = viewPremium.findViewById<TextView>(R.id.txtSubscribed)
        val layoutFeatures = viewPremium.findViewById<LinearLayout>(R.id.layoutFeatures)
        val layoutSubscribed = viewPremium.findViewById<LinearLayout>(R.id.layoutSubscribed)
        val txtExpiry = viewPremium.findViewById<TextView>(R.id.txtExpiry)
        // When data is null, nothing is inflated into the screen and amount keeps its earlier
        // value.
        resp.data?.run {
            // For example, 30 gives "30 days", while 0 or any negative value gives "Unlimited".
            val duration = if (duration > 0 ) "$duration days" else "Unlimited"
            txtTitle.text = name
            txtDuration.text = duration
            txtPrice.text = price.toString()
            amount = price

            // Adds one feature_entry row per feature, in list order.
            for (feature in features) {
                val featureView = inflater.inflate(R.layout.feature_entry, null)
                val txtFeature = featureView.findViewById<TextView>(R.id.txtFeature)
                txtFeature.text = feature.feature
                layoutFeatures.addView(featureView)
            }

            // INVISIBLE hides the subscription status and expiry but keeps their space in the
            // card.
            layoutSubscribed.visibility = View.INVISIBLE
            txtExpiry.visibility = View.INVISIBLE

            layoutPremium.addView(viewPremium)
        }
    }

    /**
     * Shows the thank-you layout and hides the plan scroll view. The method scroll view's
     * visibility is left as it is.
     */
    fun paymentSuccess(resp:ResponsePayment) {
        layoutThankYou.visibility = View.VISIBLE
        scrollView.visibility = View.GONE
    }

    fun loadPaymentMethodList(resp:ResponsePaymentMethodList) {
        // Clearing first makes a repeated response replace the list instead of adding to it.
        layoutPaymentMethod.removeAllViews()
        resp.data?.run {
            for (entry in this) {
                val methodView = layoutInflater.inflate(R.layout.entry_payment_method, null)
                layoutPaymentMethod.addView(methodView)
                // The method view is attached before it is filled. The method's code is passed
                // along so each channel's click handler can send it.
                generatePaymentMethod(entry.code, entry, methodView)
            }
        }
    }

    fun generatePaymentMethod(method:String, entry:PaymentMethod, methodView:View) {
        val txtMethodName = methodView.findViewById<TextView>(R.id.txtMethodName)
        val layoutChannels = methodView.findViewById<LinearLayout>(R.id.layoutChannels)
        txtMethodName.text = entry.name

        // When channels is null, the method shows only its name.
        entry.channels?.run {
            for (channel in this) {
                val channelView = layoutInflater.inflate(R.layout.entry_payment_channel, null)
                // Each listener captures its own method code and channel code. A tap opens the
                // pending screen with those codes plus premiumId.
                channelView.setOnClickListener {
                    val bundle = Bundle()
                    bundle.putString(Constant.PARAM_PAYMENT_METHOD, method)
                    bundle.putString(Constant.PARAM_PAYMENT_CHANNEL, channel.code)
                    bundle.putInt(Constant.PARAM_PREMIUM_ID, premiumId!!)
                    val intent = Intent(baseContext, IPaymuCheckoutPendingActivity::class.java)
                    intent.putExtras(bundle)
                    startActivity(intent)
                }
                layoutChannels.addView(channelView)
                generateChannelEntry(channel, channelView)
            }
        }
    }

    /**
     * The channel name is always set. The image is set only when the attachment content exists and
     * convertContentToDrawable returns a drawable; otherwise the image from the layout stays.
     */
    fun generateChannelEntry(channel:PaymentChannel, channelView:View) {
        val imgChannel = channelView.findViewById<ImageView>(R.id.imgChannel)
        val txtName = channelView.findViewById<TextView>(R.id.txtName)

        txtName.text = channel.name
        channel.attachment_picture?.content?.run {
            convertContentToDrawable(this)?.run {
                imgChannel.setImageDrawable(this)
            }
        }
    }

    override fun refreshDownloadStatus(stage: String?, message: String?) {
        TODO("Not yet implemented")
    }
}
