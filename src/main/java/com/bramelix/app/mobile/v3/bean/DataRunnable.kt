/*
 * Bundles ids, views, a layout, a drawable, ad objects, a genre, a database handle and text
 * content into one mutable carrier; every field defaults to null. Each secondary constructor fills
 * one related group and passes null for the rest, positionally in primary-constructor order.
 * Reordering the primary parameters would silently shift which slot each secondary constructor
 * fills.
 */
package com.bramelix.app.mobile.v3.bean

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.LinearLayout
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.bramelix.app.mobile.v3.dao.BramelixDatabase

@Suppress("unused")
class DataRunnable(
   var mangaId: Int? = null,
   var chapterId: Int? = null,
   var pageId: Int? = null,
   var categoryId: Int? = null,
   var imageView: View? = null,
   var layout: LinearLayout? = null,
   var drawable: Drawable? = null,
   var adsInterstitialAd: InterstitialAd? = null,
   var adsView: AdView? = null,
   var adRequest: AdRequest? = null,
   var genre: Category? = null,
   var database: BramelixDatabase? = null,
   var content: String? = null
) {

    /**
     * Gives the same result as calling the primary constructor with no arguments, since all
     * defaults are null.
     */
    constructor() : this(
        null, null, null, null, null, null,
        null, null, null, null,
        null, null, null
    )

    /**
     * The interstitial ad lands in the eighth positional slot; all other fields are null.
     */
    constructor(adsInterstitialAd: InterstitialAd?) : this(
        null, null, null, null, null, null,
        null, adsInterstitialAd, null, null,
        null, null, null
    )

    /**
     * Unlike the other secondary constructors, both parameters are non-null types, so callers must
     * supply a real AdView and AdRequest.
     */
    constructor(adsView: AdView, adRequest: AdRequest) : this(
        null, null, null, null, null, null,
        null, null, adsView, adRequest,
        null, null, null
    )

    /**
     * categoryId is skipped and stays null, while the manga, chapter and page ids and both views
     * are set.
     */
    constructor(mangaId: Int?, chapterId: Int?, pageId: Int?, imageView: View?, layout: LinearLayout?): this(
        mangaId, chapterId, pageId, null, imageView, layout,
        null, null, null, null, null,
        null, null
    )

    /**
     * Sets the category id, view, genre and database; the layout, drawable and ad fields stay
     * null.
     */
    constructor(categoryId: Int?, imageView: View?, genre: Category?, database: BramelixDatabase?): this(
        null, null, null, categoryId, imageView, null, null, null,
        null, null, genre, database, null
    )

    /**
     * Fills only imageView and content, the fifth and last positional slots.
     */
    constructor(imageView: View?, content: String?): this(
        null, null, null, null, imageView, null, null, null,
        null, null, null, null, content
    )

}
