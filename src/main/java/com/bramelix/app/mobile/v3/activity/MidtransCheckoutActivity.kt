/*
 * Shows a payment checkout page in a WebView and lets the user cancel the current order and load a
 * fresh checkout. onCreate reads the premium id and calls initComponent, which binds views, checks
 * the session and asks for maintenance settings. A one-shot layout listener sizes the WebView,
 * places the floating button and then requests the checkout page. Every API reply comes back
 * through apiHandler, which routes it by request stage. The button runs a chain of calls: inquiry,
 * then cancel, then a new checkout, while paymentEnabled decides whether the button is shown.
 */
package com.bramelix.app.mobile.v3.activity

import android.os.Bundle
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.RelativeLayout
import android.widget.ScrollView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.bramelix.app.mobile.v3.R
import com.bramelix.app.mobile.v3.bean.ApiStorage
import com.bramelix.app.mobile.v3.bean.DataRunnable
import com.bramelix.app.mobile.v3.bean.RoomResult
import com.bramelix.app.mobile.v3.bean.User
import com.bramelix.app.mobile.v3.bean.request.RequestCancelPayment
import com.bramelix.app.mobile.v3.bean.request.RequestPricing
import com.bramelix.app.mobile.v3.bean.response.ResponseInquiryOrder
import com.bramelix.app.mobile.v3.bean.response.ResponseMaintenance
import com.bramelix.app.mobile.v3.bean.response.ResponseSession
import com.bramelix.app.mobile.v3.util.Constant
import com.bramelix.app.mobile.v3.util.SessionLoader

import java.io.InputStream

import org.apache.commons.lang3.StringUtils

class MidtransCheckoutActivity : BaseActivity() {

    private lateinit var webView: WebView
    private lateinit var btnChange: FloatingActionButton
    private lateinit var layoutCheckout: RelativeLayout
    /**
     * Stays null when the intent has no extras. callApiCheckout needs it to be non-null.
     */
    private var premiumId: Int? = null
    private var encodedHtml: String? = null
    /**
     * Starts false, so the button stays hidden until a successful maintenance reply turns it on.
     */
    private var paymentEnabled: Boolean = false
    private lateinit var scrollView: ScrollView
    /**
     * Also acts as the flag that the one-time layout setup has already run.
     */
    private var screenHeight: Int? = null

    override fun databaseHandler(roomResult: RoomResult) {
        TODO("Not yet implemented")
    }

    /**
     * Stages are compared ignoring case, and a stage that matches no branch is ignored. The button
     * chain runs through the inquiry branch, then the cancel branch, and ends with a new checkout
     * request.
     */
    override fun apiHandler(requestStage: String, response: String?, apiStorage: ApiStorage?) {
        if (StringUtils.equalsIgnoreCase(requestStage, Constant.REQUEST_STAGE_CHECKOUT)) {
            loadCheckout(response)
        } else if (StringUtils.equalsIgnoreCase(requestStage, Constant.REQUEST_STAGE_INQUIRY_ORDER)) {
            val resp: ResponseInquiryOrder = Gson().fromJson(response, ResponseInquiryOrder::class.java)
            // The order id parsed here is the one sent in the cancel request.
            callApiCancelOrder(resp)
        } else if (StringUtils.equalsIgnoreCase(requestStage, Constant.REQUEST_STAGE_CANCEL_CHECKOUT)) {
            reloadCheckout()
        } else if (StringUtils.equalsIgnoreCase(requestStage, Constant.REQUEST_STAGE_GET_SESSION)) {
            val resp: ResponseSession = Gson().fromJson(response, ResponseSession::class.java)
            // Only a successful reply reaches validateSession. Any other reply is shown as an
            // error.
            if (resp.success) validateSession(resp) else showError(resp, "Failed to validate session")
        } else if (StringUtils.equalsIgnoreCase(requestStage, Constant.REQUEST_STAGE_MAINTENANCE)) {
            val resp: ResponseMaintenance = Gson().fromJson(response, ResponseMaintenance::class.java)
            // A failed maintenance reply leaves paymentEnabled and the button as they were.
            if (resp.success) getMaintenanceParam(resp)
        }
    }

    fun getMaintenanceParam(resp: ResponseMaintenance) {
        paymentEnabled = resp.data.payment_enabled
        triggerRefreshButtonVisibility()
    }

    fun triggerRefreshButtonVisibility() {
        // GONE also removes the button's space from the layout, unlike INVISIBLE.
        if (paymentEnabled) btnChange.visibility = View.VISIBLE else btnChange.visibility = View.GONE
    }

    override fun apiHandler(requestStage: String, response: InputStream?, apiStorage: ApiStorage?) {
        TODO("Not yet implemented")
    }

    // A session without a user, or whose user has neither username nor email, counts as no session
    fun validateSession(resp: ResponseSession) {
        val currentUser: User? = resp.currentUser
        currentUser?.let {
            // Both fields must be blank for this to count as no session, so a user with only an
            // email still passes.
            if (StringUtils.isBlank(it.username) && StringUtils.isBlank(it.email)) {
                noSession()
            }
        } ?: run {
            noSession()
        }
    }

    override fun refreshDownloadStatus(stage: String?, message: String?) {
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

    fun initComponent() {
        checkSession(true)
        webView = findViewById(R.id.webView)
        btnChange = findViewById(R.id.btnChange)
        layoutCheckout = findViewById(R.id.layoutCheckout)
        scrollView = findViewById(R.id.scrollView)
        // Runs before the maintenance reply arrives, so at this point it hides the button because
        // paymentEnabled is still false.
        triggerRefreshButtonVisibility()
        val vto: ViewTreeObserver = scrollView.viewTreeObserver
        // Global layout callbacks can fire many times. The null check and the removal at the end
        // make the setup run only once.
        vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {

            override fun onGlobalLayout() {
                if (screenHeight == null) {
                    webView.webChromeClient = WebChromeClient()
                    webView.settings.javaScriptEnabled = true
                    webView.settings.javaScriptCanOpenWindowsAutomatically = true
                    webView.settings.domStorageEnabled = true
                    webView.settings.allowFileAccess = true
                    val layoutParams: ViewGroup.LayoutParams = webView.layoutParams
                    // Makes the page fill exactly the visible height of the scroll view.
                    layoutParams.height = scrollView.height

                    screenHeight = scrollView.height
                    if (screenHeight != null) {
                        val height = screenHeight!!
                        val previousHeight = btnChange.layoutParams.height
                        val previousWidth = btnChange.layoutParams.width
                        val params: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(btnChange.layoutParams.width, btnChange.layoutParams.height)
                        // Margins place the button at the bottom-right corner, inset by the screen
                        // padding. For example, a width of 1080, a button of 168 and padding of 48
                        // give a left margin of 864.
                        params.setMargins(scrollView.width - btnChange.width - resources.getDimension(R.dimen.padding_screen).toInt(), height - btnChange.height - resources.getDimension(R.dimen.padding_screen).toInt(), 0, 0)
                        btnChange.layoutParams = params
                        btnChange.layoutParams.width = previousWidth
                        // The new params are built from the old width and height, and both are
                        // then written back so the button keeps its size.
                        btnChange.layoutParams.height = previousHeight
                    }
                    // The checkout is requested only after the WebView is set up and sized, so the
                    // reply loads into a ready view.
                    callApiCheckout()
                    scrollView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            }
        })
        // Sent right away, separately from the checkout request, which waits for the first layout.
        callApiMaintenance()
        btnChange.setOnClickListener {
            callApiInquiryOrder()
        }
    }

    fun callApiMaintenance() {
        callApi(Constant.ENDPOINT_API_MAINTENANCE, Constant.METHOD_GET, Constant.REQUEST_STAGE_MAINTENANCE, null, null, null)
    }

    fun loadCheckout(response: String?) {
        if (response != null) {
            // Loading the page as base64 stops characters such as '#' or '%' in the HTML from
            // being read as URL syntax by loadData. A null response loads nothing, and the current
            // page stays.
            encodedHtml = Base64.encodeToString(response.toByteArray(), Base64.NO_PADDING)
            webView.loadData(encodedHtml!!, "text/html", "base64")
        }
    }

    fun reloadCheckout() {
        // Called after a cancel reply, so the user sees a new checkout in place of the cancelled
        // one.
        callApiCheckout()
    }

    fun callApiInquiryOrder() {
        val session = SessionLoader.getSession(getSharedPreferences(Constant.PREF_SESSION, Constant.PREF_MODE))
        callApi(Constant.ENDPOINT_API_INQUIRY_ORDER, Constant.METHOD_GET, Constant.REQUEST_STAGE_INQUIRY_ORDER, session, null, null)
    }

    fun callApiCancelOrder(resp: ResponseInquiryOrder) {
        val session = SessionLoader.getSession(getSharedPreferences(Constant.PREF_SESSION, Constant.PREF_MODE))
        // Uses the order id from the inquiry reply that came just before.
        val request = RequestCancelPayment(resp.order_id)
        callApi(Constant.ENDPOINT_API_CANCEL_CHECKOUT, Constant.METHOD_POST, Constant.REQUEST_STAGE_CANCEL_CHECKOUT, session, request, null)
    }

    fun callApiCheckout() {
        val session = SessionLoader.getSession(getSharedPreferences(Constant.PREF_SESSION, Constant.PREF_MODE))
        val request = RequestPricing(premiumId!!)
        // The session value is put into the endpoint pattern and is also passed to callApi on its
        // own.
        callApi(String.format(Constant.ENDPOINT_API_CHECKOUT, session), Constant.METHOD_POST, Constant.REQUEST_STAGE_CHECKOUT, session, request, null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_midtrans_checkout)
        if (intent != null) {
            val bundle = intent.extras
            if (bundle != null) {
                // getInt returns 0 when the key is missing, so an extras bundle without this key
                // gives an id of 0, not null.
                premiumId = bundle.getInt(Constant.PARAM_PREMIUM_ID)
            }
        }
        // Must come after setContentView, because initComponent looks up views in the inflated
        // layout.
        initComponent()
    }

}
