package com.bramelix.app.mobile.v3.runnable

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.bramelix.app.mobile.v3.activity.BaseActivity
import com.bramelix.app.mobile.v3.activity.ui.BaseFragment
import com.bramelix.app.mobile.v3.bean.DataRunnable

/**
 * Builds an ad request off the UI thread, then hands it with the banner view to the owner's
 * runnableHandler on the UI thread.
 */
class AdsBannerRunnable : Runnable {

    var requestStage: String;

    var fragment: BaseFragment? = null;
    var activity : BaseActivity;

    var adSticker: AdView;

    constructor(rs: String, _fragment: BaseFragment?, _activity: BaseActivity, _adSticker: AdView) {
        requestStage = rs;
        fragment = _fragment;
        activity = _activity;
        adSticker = _adSticker;
    }

    override fun run() {
        // The completion callback is empty, so the request below is built without waiting for
        // initialization to finish.
        MobileAds.initialize(activity) {

        };

        val _adRequest = AdRequest.Builder().build();
        val _fragment = fragment;
        // A fragment, when given, takes precedence over the activity; requireActivity throws if
        // the fragment is not attached.
        if (_fragment != null) {
            _fragment.requireActivity().runOnUiThread({
                _fragment.runnableHandler(requestStage, DataRunnable(adSticker, _adRequest));
            })
        } else if (activity != null) {
            activity.runOnUiThread({
                activity!!.runnableHandler(requestStage, DataRunnable(adSticker, _adRequest));

            });

        }
    }

}
