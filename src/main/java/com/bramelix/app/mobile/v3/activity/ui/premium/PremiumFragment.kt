/*
 * Shows the premium plans as a vertical list of cards and sends the user to PayPal checkout for a
 * chosen plan. On view creation and on every resume it first requests the session. The session
 * reply stores any subscription in shared preferences and then requests the plans, and the plans
 * reply rebuilds layoutPremium from scratch. Both replies come back through apiHandler, which
 * picks the parser by request stage. Each card shows price, duration and features, marks the plan
 * matching the stored subscription, and is clickable only when no subscription is stored.
 */
package com.bramelix.app.mobile.v3.activity.ui.premium

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.graphics.drawable.toBitmap
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.bramelix.app.mobile.v3.R
import com.bramelix.app.mobile.v3.activity.PaypalCheckoutActivity
import com.bramelix.app.mobile.v3.activity.ui.BaseFragment
import com.bramelix.app.mobile.v3.bean.ApiStorage
import com.bramelix.app.mobile.v3.bean.DataRunnable
import com.bramelix.app.mobile.v3.bean.RoomResult
import com.bramelix.app.mobile.v3.bean.response.ResponsePremium
import com.bramelix.app.mobile.v3.bean.response.ResponseSession
import com.bramelix.app.mobile.v3.util.Constant
import com.bramelix.app.mobile.v3.util.SessionLoader
import org.apache.commons.lang3.StringUtils
import java.io.InputStream
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols

class PremiumFragment : BaseFragment() {

    companion object {
        fun newInstance() = PremiumFragment()
    }

    /**
     * Card container, set in initComponent; it must be set before loadPremium runs.
     */
    private lateinit var layoutPremium: LinearLayout

    private lateinit var viewModel: PremiumViewModel

    /**
     * The request stage decides whether the body is parsed as a session reply or a premium reply.
     * On success the parsed reply goes to loadSession or loadPremium; otherwise showError gets the
     * reply and a fallback message. Stages other than these two are ignored, and any exception
     * inside is caught here.
     */
    override fun apiHandler(requestStage: String, response: String?, apiStorage: ApiStorage?) {
        try {
            if (StringUtils.equalsIgnoreCase(requestStage, Constant.REQUEST_STAGE_GET_PREMIUM))
            {
                val resp = Gson().fromJson(response, ResponsePremium::class.java)

                if (resp.success)
                {
                    loadPremium(resp);
                }
                else
                {
                    showError(resp, "Premium offer not available");
                }
            }
            else if (StringUtils.equalsIgnoreCase(requestStage, Constant.REQUEST_STAGE_GET_SESSION))
            {
                val resp = Gson().fromJson(response, ResponseSession::class.java)

                if (resp.success)
                {
                    loadSession(resp);
                }
                else
                {
                    showError(resp, "Failed to load session");
                }
            }
        }
        catch (e: Exception)
        {

        }
    }

    override fun apiHandler(requestStage: String, response: InputStream?, apiStorage: ApiStorage?) {
        TODO("Not yet implemented")
    }

    override fun databaseHandler(roomResult: RoomResult) {
        TODO("Not yet implemented")
    }

    /**
     * Second step of the chain: it saves the returned subscription, if any, then asks for the
     * plans. When the reply has no subscription, whatever was stored earlier stays in preferences,
     * and loadPremium still reads it.
     */
    fun loadSession(resp: ResponseSession)
    {
        val subscription = resp.subscription;

        if (subscription != null)
        {
            SessionLoader.storeSubscription(requireActivity().getSharedPreferences(Constant.PREF_SESSION, Constant.PREF_MODE), subscription);
        }

        callLoadPremium();
    }

    /**
     * Clears layoutPremium first, so replies triggered from both onCreateView and onResume never
     * stack duplicate cards. It then inflates one premium_entry per plan and appends it. The
     * stored subscription is read once up front and decides, for each card, between the subscribed
     * badge and a click-through to checkout. A null data list leaves the list empty.
     */
    fun loadPremium(resp: ResponsePremium)
    {
        val preferences = requireActivity().getSharedPreferences(Constant.PREF_SESSION, Constant.PREF_MODE);
        SessionLoader.retrieveUserSession(preferences);
        val subscription = SessionLoader.retrieveUserSubscription(preferences);

        layoutPremium.removeAllViews();

        val datas = resp.data;

        if (datas != null)
        {
            // Separators are fixed to '.' and ',' whatever the device locale. With the usual
            // grouping pattern, a price of 1234.5 appears as 1,234.5, and the currency label is
            // prepended by hand below.
            val format = DecimalFormat();
            val symbols = DecimalFormatSymbols();

            symbols.setDecimalSeparator('.');
            symbols.setGroupingSeparator(',');
            symbols.setCurrencySymbol(getString(R.string.label_currency));

            format.setDecimalFormatSymbols(symbols);

            for (data in datas)
            {
                val entry: View = layoutInflater.inflate(R.layout.premium_entry, null);

                val bgCheckout = entry.findViewById<View>(R.id.bgCheckout);
                val txtTitle = entry.findViewById<TextView>(R.id.txtTitle);
                val txtPrice = entry.findViewById<TextView>(R.id.txtPrice);
                val txtDuration = entry.findViewById<TextView>(R.id.txtDuration);
                val txtSubscribed = entry.findViewById<TextView>(R.id.txtSubscribed);
                val txtExpiry = entry.findViewById<TextView>(R.id.txtExpiry);
                val layoutFeatures = entry.findViewById<LinearLayout>(R.id.layoutFeatures);
                val layoutSubscribed = entry.findViewById<LinearLayout>(R.id.layoutSubscribed);
                val imgLimited = entry.findViewById<ImageView>(R.id.imgLimited);
                val txtOriginalPrice = entry.findViewById<TextView>(R.id.txtOriginalPrice);

                imgLimited.visibility = View.GONE;

                val duration: String;
                val name: String = data.name;
                val price: String = getString(R.string.label_currency) + " " + format.format(data.price);

                // Worked cases: 30 gives "30 days", a value equal to LIFETIME_DURATION gives the
                // lifetime label, and 0 or a negative value gives "Unlimited". The lifetime check
                // is reached only for positive durations.
                if (data.duration > 0)
                {
                    if (data.duration.equals(Constant.LIFETIME_DURATION))
                    {
                        duration = getString(R.string.label_lifetime);
                    }
                    else
                    {
                        duration = data.duration.toString() + " days";
                    }
                }
                else
                {
                    duration = "Unlimited";
                }

                txtTitle.text = name;
                txtDuration.text = duration;
                txtPrice.text = price;

                // A plan with a promo id also shows its original price, struck through.
                if (data.promo_id != null)
                {
                    txtOriginalPrice.text = getString(R.string.label_currency) + " " + format.format(data.original_price);
                    txtOriginalPrice.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG;
                    txtOriginalPrice.visibility = View.VISIBLE;
                }
                else
                {
                    txtOriginalPrice.visibility = View.GONE;
                }

                var featureEntry: View;

                // Each feature gets its own feature_entry row inside this card's feature list.
                for (feature in data.features)
                {
                    featureEntry = layoutInflater.inflate(R.layout.feature_entry, null);
                    val txtFeature = featureEntry.findViewById<TextView>(R.id.txtFeature);

                    txtFeature.text = feature.feature;

                    layoutFeatures.addView(featureEntry);
                }

                // With a stored subscription, only the card whose name matches it
                // case-insensitively shows the badge and expiry, and no card gets a click listener
                // in this branch.
                if (subscription != null)
                {
                    if (StringUtils.equalsIgnoreCase(subscription.name, name))
                    {
                        layoutSubscribed.visibility = View.VISIBLE;
                        txtExpiry.visibility = View.VISIBLE;

                        val userSubscription = SessionLoader.retrieveUserSubscription(requireActivity().getSharedPreferences(Constant.PREF_SESSION, Constant.PREF_MODE));
                        val expiration: String;
                        if (userSubscription != null)
                        {
                            // A missing expiry time is shown as lifetime. If the subscription
                            // cannot be re-read, the expiry text keeps its layout default.
                            expiration = userSubscription.expiry_time ?: getString(R.string.label_lifetime);
                            txtExpiry.text = getString(R.string.label_subscribed_for) + " " + expiration;
                        }

                        txtSubscribed.text = getString(R.string.label_subscribed);
                    }
                    else
                    {
                        // INVISIBLE, unlike GONE, keeps the space of the badge and expiry
                        // reserved.
                        layoutSubscribed.visibility = View.INVISIBLE;
                        txtExpiry.visibility = View.INVISIBLE;
                    }
                }
                else
                {
                    layoutSubscribed.visibility = View.INVISIBLE;
                    txtExpiry.visibility = View.INVISIBLE;

                    // Opens checkout with the plan id and amount. toInt drops the fraction, so a
                    // price of 9.99 is sent as 9.
                    entry.setOnClickListener {
                        val bundle = Bundle();
                        bundle.putInt(Constant.PARAM_PREMIUM_ID, data.id);
                        bundle.putInt(Constant.PARAM_AMOUNT, data.price.toInt());

                        val user = SessionLoader.retrieveUserSession(requireActivity().getSharedPreferences(Constant.PREF_SESSION, Constant.PREF_MODE));

                        if (user != null)
                        {
                            // Counts as signed in when at least one of username, gmail or email is
                            // non-blank; otherwise, or with no session at all, noSession is
                            // called.
                            if (StringUtils.isBlank(user.username) && StringUtils.isBlank(user.gmail) && StringUtils.isBlank(user.email))
                            {
                                noSession();
                            }
                            else
                            {
                                val intent = Intent(requireContext(), PaypalCheckoutActivity::class.java);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        }
                        else
                        {
                            noSession();
                        }
                    }
                }

                layoutPremium.addView(entry);

                // The picture is applied after the first layout pass, when the entry's width and
                // height are known. The listener removes itself, so it runs once per card. A card
                // keeps its default background when it has no attachment or when
                // convertContentToDrawable yields null.
                entry.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        val attachment = data.attachment_picture;
                        if (attachment != null)
                        {
                            val content = attachment.content;
                            if (content != null)
                            {
                                val drawable = convertContentToDrawable(content);

                                if (drawable != null)
                                {
                                    setImageDrawable(bgCheckout, drawable, entry.width, entry.height);
                                }
                            }
                        }

                        entry.viewTreeObserver.removeOnGlobalLayoutListener(this);
                    }
                });
            }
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

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_premium, container, false);

        try
        {
            initComponent(view);
        }
        catch (e : Exception)
        {}

        return view;
    }

    fun initComponent(view: View)
    {
        // The container is found before the request starts, because the chain it begins ends in
        // loadPremium, which uses layoutPremium.
        layoutPremium = view.findViewById(R.id.layoutPremium);
        callLoadSession();
    }

    fun callLoadSession()
    {
        val user = SessionLoader.getSession(requireActivity().getSharedPreferences(Constant.PREF_SESSION, Constant.PREF_MODE));

        // apiHandler matches this request stage to route the reply to loadSession.
        callApi(Constant.ENDPOINT_API_GET_SESSION,
            Constant.METHOD_GET,
            Constant.REQUEST_STAGE_GET_SESSION,
            user,
            null,
            null);
    }

    fun callLoadPremium()
    {
        val user = SessionLoader.getSession(requireActivity().getSharedPreferences(Constant.PREF_SESSION, Constant.PREF_MODE));

        // apiHandler matches this request stage to route the reply to loadPremium.
        callApi(Constant.ENDPOINT_API_GET_PREMIUM,
            Constant.METHOD_GET,
            Constant.REQUEST_STAGE_GET_PREMIUM,
            user,
            null,
            null);
    }

    /**
     * Shows the drawable in pageImage, which must be an ImageView, with centre crop. It then
     * resizes the view so the picture keeps its aspect ratio while matching the layout's longer
     * side. Example: a 1000x400 layout and a 500x300 bitmap give ratio 2, so the view becomes
     * 1000x600. A 400x1000 layout with the same bitmap gives ratio 1000/300, about 1666x1000.
     */
    fun setImageDrawable(pageImage: View, drawable: Drawable, layoutWidth: Int, layoutHeight: Int)
    {
        var bitmapWidth: Int;
        var bitmapHeight: Int;
        val viewHeight: Int;

        (pageImage as ImageView).setImageDrawable(drawable);
        pageImage.scaleType = ImageView.ScaleType.CENTER_CROP;

        val bitmap = drawable.toBitmap();
        var ratio: Float;

        bitmapWidth = bitmap.width;
        bitmapHeight = bitmap.height;
        viewHeight = pageImage.height;

        // Scale the bitmap size so it covers the longer side of the layout
        if (layoutWidth > layoutHeight)
        {
            ratio = layoutWidth.toFloat()/bitmapWidth.toFloat();

            bitmapWidth = (bitmapWidth * ratio).toInt();
            bitmapHeight = (bitmapHeight * ratio).toInt();
        }
        else
        {
            ratio = layoutHeight.toFloat()/bitmapHeight.toFloat();

            bitmapHeight = (bitmapHeight * ratio).toInt();
            bitmapWidth = (bitmapWidth * ratio).toInt();
        }

        pageImage.layoutParams.width = bitmapWidth;
        pageImage.layoutParams.height = bitmapHeight;
    }

    override fun onResume() {
        super.onResume();

        try
        {
            // Reloading on every resume refreshes badges and click targets, for example after
            // returning from checkout.
            callLoadSession();
        }
        catch (e : Exception)
        {}
    }

    override fun onAttach(context: Context) {
        super.onAttach(context);
    }

    override fun onStart() {
        super.onStart();
    }

    override fun dialogHandler(option: String) {
        TODO("Not yet implemented")
    }

    override fun runnableHandler(requestStage: String, data: DataRunnable) {
        TODO("Not yet implemented")
    }

    override fun addPage() {
        TODO("Not yet implemented")
    }

    override fun loadMoreData() {
        TODO("Not yet implemented")
    }

    override fun returnPage() {
        TODO("Not yet implemented")
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // ViewModelProvider(this) scopes the model to this fragment.
        viewModel = ViewModelProvider(this).get(PremiumViewModel::class.java)
    }

}
