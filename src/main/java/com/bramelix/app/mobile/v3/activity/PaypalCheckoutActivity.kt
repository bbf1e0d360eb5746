/*
 * Shows one premium plan for purchase and hands payment off to a checkout page opened in an
 * outside app. onCreate reads the plan id from the launching intent, then initComponent binds the
 * views and starts maintenance and plan-detail requests; every text response comes back through
 * apiHandler, which dispatches on the request stage. Pressing pay fetches a user token, and that
 * token's response opens the checkout URL and sets waitingPayment. When the user returns, onResume
 * reloads the session, and because waitingPayment is now true the session reply is read as a
 * payment check rather than a login check.
 */
package com.bramelix.app.mobile.v3.activity

import android.content.Intent
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.graphics.drawable.toBitmap
import com.google.gson.Gson
import com.bramelix.app.mobile.v3.R
import com.bramelix.app.mobile.v3.bean.ApiStorage
import com.bramelix.app.mobile.v3.bean.DataRunnable
import com.bramelix.app.mobile.v3.bean.Premium
import com.bramelix.app.mobile.v3.bean.RoomResult
import com.bramelix.app.mobile.v3.bean.response.ResponseDetailPremium
import com.bramelix.app.mobile.v3.bean.response.ResponseMaintenance
import com.bramelix.app.mobile.v3.bean.response.ResponseSession
import com.bramelix.app.mobile.v3.bean.response.ResponseUserToken
import com.bramelix.app.mobile.v3.util.Constant
import com.bramelix.app.mobile.v3.util.Constant.ENDPOINT_API_CHECKOUT
import com.bramelix.app.mobile.v3.util.Constant.ENDPOINT_API_GET_DETAIL_PREMIUM
import com.bramelix.app.mobile.v3.util.Constant.ENDPOINT_API_GET_SESSION
import com.bramelix.app.mobile.v3.util.Constant.ENDPOINT_API_MAINTENANCE
import com.bramelix.app.mobile.v3.util.Constant.ENDPOINT_API_PAYMENT_GET_USER_TOKEN
import com.bramelix.app.mobile.v3.util.Constant.LIFETIME_DURATION
import com.bramelix.app.mobile.v3.util.Constant.METHOD_GET
import com.bramelix.app.mobile.v3.util.Constant.PARAM_PREMIUM_ID
import com.bramelix.app.mobile.v3.util.Constant.PREF_MODE
import com.bramelix.app.mobile.v3.util.Constant.PREF_SESSION
import com.bramelix.app.mobile.v3.util.Constant.REQUEST_STAGE_GET_DETAIL_PREMIUM
import com.bramelix.app.mobile.v3.util.Constant.REQUEST_STAGE_GET_SESSION
import com.bramelix.app.mobile.v3.util.Constant.REQUEST_STAGE_MAINTENANCE
import com.bramelix.app.mobile.v3.util.Constant.REQUEST_STAGE_PAYMENT_GET_USER_TOKEN
import com.bramelix.app.mobile.v3.util.SessionLoader
import java.io.InputStream
import java.text.DecimalFormat
import org.apache.commons.lang3.StringUtils

class PaypalCheckoutActivity : BaseActivity() {

    private lateinit var scrollView : ScrollView
    private lateinit var layoutPremium : LinearLayout
    private lateinit var layoutPreview : LinearLayout
    private lateinit var layoutCompleted : LinearLayout
    private lateinit var layoutPending : LinearLayout
    private lateinit var btnPay : Button
    private lateinit var layoutCheckout : RelativeLayout
    private lateinit var bgCheckout : ImageView

    /**
     * Stays null when the intent carries no extras, and becomes 0 when extras exist without the
     * key, because Bundle.getInt defaults to 0.
     */
    private var premiumId : Int ? = null
    /**
     * Starts as true until the maintenance reply arrives; only its copy on btnPay matters to the
     * UI.
     */
    private var paymentEnabled : Boolean = true
    /**
     * Filled by loadPremiumDetail; until then both the token request and the checkout step do
     * nothing.
     */
    private var premium : Premium? = null
    /**
     * Only callApiCheckout assigns it, always to true, so once checkout has opened every later
     * session reply goes to checkPaymentStatus.
     */
    private var waitingPayment : Boolean = false
    private var encodedHtml : String ? = null
    private var screenHeight : Int? = null


    override fun refreshDownloadStatus(stage: String?, message: String?) {
        TODO("Not yet implemented")
    }

    override fun databaseHandler(roomResult: RoomResult) {
        TODO("Not yet implemented")
    }

    /**
     * Stages are matched case-insensitively. Only a failed session reply shows an error; a failed
     * maintenance, token or detail reply changes nothing on screen.
     */
    override fun apiHandler(requestStage: String, response: String?, apiStorage: ApiStorage?) {
        if (StringUtils.equalsIgnoreCase(requestStage, REQUEST_STAGE_GET_SESSION)) {
            val resp = Gson().fromJson(response, ResponseSession::class.java)
            if (resp.success) {
                // The same session endpoint serves two purposes: a login check before checkout and
                // a subscription check after it.
                if (!waitingPayment)
                    validateSession(resp)
                else
                    checkPaymentStatus(resp)
            } else
                showError(resp, "Failed to validate session")
        } else if (StringUtils.equalsIgnoreCase(requestStage, REQUEST_STAGE_MAINTENANCE)) {
            val resp = Gson().fromJson(response, ResponseMaintenance :: class.java)
            if (resp.success)
                getMaintenanceParam(resp)
        } else if (StringUtils.equalsIgnoreCase(requestStage, REQUEST_STAGE_PAYMENT_GET_USER_TOKEN)) {
            val resp = Gson().fromJson(response, ResponseUserToken :: class.java)
            if (resp.success)
                processToken(resp)
        } else if (StringUtils.equalsIgnoreCase(requestStage, REQUEST_STAGE_GET_DETAIL_PREMIUM)) {
            val resp = Gson().fromJson(response, ResponseDetailPremium :: class.java)
            if (resp.success)
                loadPremiumDetail(resp)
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

    /**
     * btnPay must already be bound, which holds because initComponent binds the views before it
     * sends this request.
     */
    fun getMaintenanceParam(resp : ResponseMaintenance) {
        paymentEnabled = resp.data.payment_enabled

        btnPay.isEnabled = paymentEnabled
    }

    /**
     * The user counts as signed in when currentUser exists and at least one of username, email or
     * gmail is non-blank. For example, a blank username with email "a@b" passes, while all three
     * blank calls noSession.
     */
    fun validateSession(resp : ResponseSession) {
        var authenticated = false
        if (resp.currentUser != null) {
            authenticated = !(StringUtils.isBlank(resp.currentUser?.username) &&
                    StringUtils.isBlank(resp.currentUser?.email) && StringUtils.isBlank(resp.currentUser?.gmail))
        }

        if (!authenticated) {
            noSession()
        }
    }

    /**
     * The views are bound before any request is sent, because the handlers for those replies write
     * to btnPay, layoutPremium and the status panels.
     */
    fun initComponent() {
        checkSession(true)

        scrollView = findViewById(R.id.scrollView)
        layoutPremium = findViewById(R.id.layoutPremium)
        layoutPreview = findViewById(R.id.layoutPreview)
        layoutCompleted = findViewById(R.id.layoutCompleted)
        layoutPending = findViewById(R.id.layoutPending)
        btnPay = findViewById(R.id.btnPay)
        layoutCheckout = findViewById(R.id.layoutCheckout)
        bgCheckout = findViewById(R.id.bgCheckout)

        // The pending panel is shown before the token request, so it stays on screen if the token
        // never comes.
        btnPay.setOnClickListener {
            layoutPending.visibility = LinearLayout.VISIBLE
            layoutPreview.visibility = LinearLayout.GONE
            layoutCompleted.visibility = LinearLayout.GONE
            callApiGetUserToken()
        }

        callApiMaintenance()
        callApiLoadPremium()
    }

    /**
     * The endpoint is filled with the plan's id and then its price, in that order.
     */
    fun callApiGetUserToken() {
        if (premium != null) {
            val sp = getSharedPreferences(PREF_SESSION, PREF_MODE)
            val session = SessionLoader.getSession(sp)

            val url = String.format(ENDPOINT_API_PAYMENT_GET_USER_TOKEN, premium!!.id, premium!!.price)
            callApi(url, METHOD_GET, REQUEST_STAGE_PAYMENT_GET_USER_TOKEN, session, null, null)
        }
    }

    fun callApiLoadPremium() {
        val sp = getSharedPreferences(PREF_SESSION, PREF_MODE)
        val session = SessionLoader.getSession(sp)

        // premiumId is formatted in as is, so a missing extra sends its null or 0 value in the
        // path.
        val url = String.format(ENDPOINT_API_GET_DETAIL_PREMIUM, premiumId)
        callApi(url, METHOD_GET, REQUEST_STAGE_GET_DETAIL_PREMIUM, session, null, null)
    }

    fun callApiMaintenance() {
        // No session is passed, so this request is made without the user's stored session.
        callApi(ENDPOINT_API_MAINTENANCE, METHOD_GET, REQUEST_STAGE_MAINTENANCE, null, null, null)
    }

    /**
     * Only a non-null subscription switches to the completed panel; otherwise the pending panel
     * stays, and the next resume checks again.
     */
    fun checkPaymentStatus(resp : ResponseSession) {
        if (resp.success && resp.subscription != null) {
            layoutCompleted.visibility = LinearLayout.VISIBLE
            layoutPending.visibility = LinearLayout.GONE
        }
    }

    /**
     * A missing token ends the flow quietly with the pending panel still visible.
     */
    fun processToken(resp : ResponseUserToken) {
        val token = resp.user_token
        if (token != null) {
            callApiCheckout(token)
        }
    }

    fun callApiCheckout(userToken : String) {
        if (premium == null)
            return

        // The full address is the base URL stored in settings, or Constant.DEFAULT_URL when none
        // is saved, followed by the formatted checkout path.
        val url = String.format(ENDPOINT_API_CHECKOUT, userToken)
        val sharedPref = getSharedPreferences(Constant.PREF_SETTINGS, PREF_MODE)
        val baseUrl = sharedPref.getString(Constant.PARAM_API_URL, Constant.DEFAULT_URL)
        val newUrl = baseUrl + url

        // The flag is set before the checkout page opens, so the onResume that follows the user's
        // return already reads the session as a payment check.
        waitingPayment = true
        val webpage: Uri = Uri.parse(newUrl)
        val intent = Intent(Intent.ACTION_VIEW, webpage)
        startActivity(intent)
    }

    fun loadPremiumDetail(resp : ResponseDetailPremium) {
        // Clearing first keeps a repeated detail reply from stacking a second plan entry.
        layoutPremium.removeAllViews()
        val entry = layoutInflater.inflate(R.layout.premium_entry, null)
        layoutPremium.addView(entry)

        // This is assigned even when data is null, which leaves the pay flow disabled in practice.
        premium = resp.data

        val txtTitle = entry.findViewById<TextView>(R.id.txtTitle)
        val txtPrice = entry.findViewById<TextView>(R.id.txtPrice)
        val txtDuration = entry.findViewById<TextView>(R.id.txtDuration)
        val txtSubscribed = entry.findViewById<TextView>(R.id.txtSubscribed)
        val txtExpiry = entry.findViewById<TextView>(R.id.txtExpiry)
        val layoutFeatures = entry.findViewById<LinearLayout>(R.id.layoutFeatures)
        val layoutSubscribed = entry.findViewById<LinearLayout>(R.id.layoutSubscribed)
        val imgLimited = entry.findViewById<ImageView>(R.id.imgLimited)
        val txtOriginalPrice = entry.findViewById<TextView>(R.id.txtOriginalPrice)
        val entryBgCheckout = entry.findViewById<ImageView>(R.id.bgCheckout)

        // The entry's own background image is hidden; the picture goes into the activity-level
        // bgCheckout instead.
        entryBgCheckout.visibility = View.GONE
        imgLimited.visibility = View.GONE

        if (resp.data != null) {
            val df = DecimalFormat()
            val data = resp.data!!

            // A duration of 30 shows "30 days", a value equal to LIFETIME_DURATION shows the
            // lifetime label, and 0 or less shows "Unlimited". The positive check runs first.
            val duration = if (data.duration > 0) {
                if (data.duration == LIFETIME_DURATION) {
                    resources.getString(R.string.label_lifetime)
                } else {
                    "${data.duration} days"
                }
            } else {
                "Unlimited"
            }

            txtTitle.text = data.name
            txtDuration.text = duration
            // DecimalFormat uses the default locale, so a price of 15000 shows as "15,000" in an
            // English locale.
            txtPrice.text = getString(R.string.label_currency) + " ${df.format(data.price)}"
            if (data.promo_id != null) {
                txtOriginalPrice.text =  getString(R.string.label_currency) + " ${df.format(data.original_price)}"
                // Assigning the flag replaces any paint flags the view had, leaving only the
                // strike-through.
                txtOriginalPrice.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
                txtOriginalPrice.visibility = TextView.VISIBLE
            } else {
                txtOriginalPrice.visibility = TextView.GONE
            }

            // Each feature gets its own inflated row, in the order the list gives them.
            for (feature in data.features) {
                val featureEntry = layoutInflater.inflate(R.layout.feature_entry, null)
                val txtFeature = featureEntry.findViewById<TextView>(R.id.txtFeature)
                txtFeature.text = feature.feature
                layoutFeatures.addView(featureEntry)
            }

            // INVISIBLE keeps the space these views take, so the entry's height is the same as
            // when they are shown.
            layoutSubscribed.visibility = TextView.INVISIBLE
            txtExpiry.visibility = TextView.INVISIBLE

            // The picture is sized from layoutCheckout, which has no width or height until layout
            // has run, so the work waits for the first global layout pass.
            layoutCheckout.viewTreeObserver
                .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        val content = data.attachment_picture?.content
                        if (content != null) {
                            val drawable = convertContentToDrawable(content)
                            if (drawable != null) {
                                // The new params take effect on the next layout, so the picture is
                                // scaled to the container's measured size.
                                bgCheckout.layoutParams.width = layoutCheckout.width
                                bgCheckout.layoutParams.height = layoutCheckout.height
                                setImageDrawable(bgCheckout, drawable, layoutCheckout.width, layoutCheckout.height)
                            }
                        }

                        // The listener is removed whether or not a picture was set, so this block
                        // runs once per detail reply.
                        layoutCheckout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                })
        }
    }

    /**
     * The image is scaled along the container's longer side. A 1080x600 layout with a 540x400
     * bitmap gives a ratio of 2, so 1080x800; a 600x1080 layout with a 300x400 bitmap gives 2.7,
     * so 810x1080.
     */
    fun setImageDrawable(view: View, drawable: Drawable, layoutWidth: Int, layoutHeight: Int) {
        val image = view as ImageView
        image.setImageDrawable(drawable)
        // toBitmap renders at the drawable's intrinsic size, so these dimensions are the source
        // size before scaling.
        val bitmap = drawable.toBitmap()
        val bitmapWidth = bitmap.width
        val bitmapHeight = bitmap.height
        val containedHeight = image.height

        val scaleWidth: Int
        val scaleHeight: Int

        if (layoutWidth > layoutHeight) {
            val ratioWidth = layoutWidth.toFloat() / bitmapWidth.toFloat()
            scaleWidth = (bitmapWidth * ratioWidth).toInt()
            scaleHeight = (bitmapHeight * ratioWidth).toInt()
        } else {
            val ratioHeight = layoutHeight.toFloat() / bitmapHeight.toFloat()
            scaleHeight = (bitmapHeight * ratioHeight).toInt()
            scaleWidth = (bitmapWidth * ratioHeight).toInt()
        }

        // These values replace the container-sized params that onGlobalLayout set just before this
        // call.
        image.layoutParams.width = scaleWidth
        image.layoutParams.height = scaleHeight

        // CENTER_CROP fills the view and crops whatever the scaled size leaves over.
        image.scaleType = ImageView.ScaleType.CENTER_CROP
    }

    fun callLoadSession() {
        val sp = getSharedPreferences(PREF_SESSION, PREF_MODE)
        val session = SessionLoader.getSession(sp)

        callApi(
            ENDPOINT_API_GET_SESSION, METHOD_GET, REQUEST_STAGE_GET_SESSION,
            session, null, null
        )

    }

    /**
     * Runs on every resume, including the return from the checkout page, and is the only way the
     * payment result reaches this screen. Any exception from the call is discarded.
     */
    override fun onResume() {
        super.onResume()

        try {
            callLoadSession()
        } catch (e : Exception) {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initComponent, because that method looks up every view by
        // id.
        setContentView(R.layout.activity_paypal_checkout)

        if (intent != null) {
            val bundle = intent.extras
            if (bundle != null) {
                premiumId = bundle.getInt(PARAM_PREMIUM_ID)
            }
        }

        initComponent()
    }
}
