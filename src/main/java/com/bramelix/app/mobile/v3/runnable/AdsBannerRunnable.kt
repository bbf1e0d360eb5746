/*
 * Builds a banner ad request off the UI thread and hands it, paired with the AdView, to the
 * fragment's runnableHandler on the UI thread under requestStage, or to the activity's when no
 * fragment is set.
 */
package com.bramelix.app.mobile.v3.runnable

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.bramelix.app.mobile.v3.activity.BaseActivity
import com.bramelix.app.mobile.v3.activity.ui.BaseFragment
import com.bramelix.app.mobile.v3.bean.DataRunnable

class AdsBannerRunnable : Runnable {

    var requestStage: String;

    var fragment: BaseFragment? = null;
    var activity : BaseActivity;

    var adSticker: AdView;

    constructor(requestStage: String, fragment: BaseFragment?, activity: BaseActivity, adSticker: AdView) {
        this.requestStage = requestStage;
        this.fragment = fragment;
        this.activity = activity;
        this.adSticker = adSticker;
    }

    override fun run() {
        MobileAds.initialize(activity) {

        };

        val adRequest = AdRequest.Builder().build();
        // Read into a local so the null check smart-casts the mutable property.
        val fragment = this.fragment;
        if (fragment != null) {
            // requireActivity throws if the fragment is detached by the time this runs.
            fragment.requireActivity().runOnUiThread({
                fragment.runnableHandler(requestStage, DataRunnable(adSticker, adRequest));
            })
        } else {
            activity.runOnUiThread({
                activity.runnableHandler(requestStage, DataRunnable(adSticker, adRequest));

            });

        }
    }

}
