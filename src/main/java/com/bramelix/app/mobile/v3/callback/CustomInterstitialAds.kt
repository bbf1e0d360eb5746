/*
 * Receives interstitial ad load results from the Google Mobile Ads SDK. A loaded ad is passed on
 * to the owning activity. A failed load goes no further than the superclass call, so the activity
 * hears only of successes.
 */
package com.bramelix.app.mobile.v3.callback

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.bramelix.app.mobile.v3.activity.BaseActivity
import com.bramelix.app.mobile.v3.bean.DataRunnable
import com.bramelix.app.mobile.v3.util.Constant

class CustomInterstitialAds(
    var activity: BaseActivity
) : InterstitialAdLoadCallback() {

    override fun onAdLoaded(ad: InterstitialAd) {
        super.onAdLoaded(ad)
        // The ad is handed over on the UI thread, wrapped in a DataRunnable under the
        // interstitial-load constant.
        activity.runOnUiThread {
            activity.runnableHandler(
                Constant.RUNNABLE_LOAD_INTERSTITIAL_ADS,
                DataRunnable(ad)
            )
        }
    }

    override fun onAdFailedToLoad(adError: LoadAdError) {
        super.onAdFailedToLoad(adError)
    }
}
