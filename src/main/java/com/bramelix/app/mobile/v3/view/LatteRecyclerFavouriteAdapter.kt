/*
 * Shows favourite manga, one vertical row per position, with an optional ad banner under every
 * tenth entry. Each bind inflates a fresh favourite_entry and fills its title, synopsis, cover and
 * genre badges from the manga. The cover comes from the manga's inline attachment content through
 * the fragment. Tapping an entry stores the manga and its id in Temp and opens MangaActivity.
 * Without a fragment, rows still inflate but stay empty.
 */
package com.bramelix.app.mobile.v3.view

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdView
import com.bramelix.app.mobile.v3.R
import com.bramelix.app.mobile.v3.activity.BaseActivity
import com.bramelix.app.mobile.v3.activity.MangaActivity
import com.bramelix.app.mobile.v3.activity.ui.BaseFragment
import com.bramelix.app.mobile.v3.bean.Manga
import com.bramelix.app.mobile.v3.util.Constant
import com.bramelix.app.mobile.v3.util.Temp

class LatteRecyclerFavouriteAdapter<T> (private val dataSet: List<Any>, var fragment: BaseFragment?, var activity: BaseActivity?): LatteRecyclerViewAdapter<Manga>(dataSet) {
    class ViewHolder(val row: View) : RecyclerView.ViewHolder(row)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LatteRecyclerViewAdapter.ViewHolder {
        /**
         * A null fragment throws here, when the first holder is created.
         */
        val row = LinearLayout(fragment!!.requireContext())
        row.orientation = LinearLayout.VERTICAL
        return LatteRecyclerViewAdapter.ViewHolder(row)
    }

    override fun onBindViewHolder(viewHolder: LatteRecyclerViewAdapter.ViewHolder, position: Int) {
        val row = viewHolder.row as LinearLayout
        // A rebound holder is refilled with its position's entry, not appended to.
        row.removeAllViews()

        val inflater = LayoutInflater.from(row.context)
        val favouriteView = inflater.inflate(R.layout.favourite_entry, row, false)
        val manga = this.dataSet[position] as Manga
        generateEntry(manga, favouriteView)
        row.addView(favouriteView)

        val fragment = this.fragment
        // For example, position 19 gives number 20 and a banner, while position 0 gives number 1
        // and fails the threshold.
        if (fragment != null && !fragment.isDisableAds() && (position + 1) >= 10) {
            val number = position + 1
            if (number % 10 == 0) {
                val banner = LayoutInflater.from(row.context).inflate(R.layout.layout_ads_banner, null)
                val adView = banner.findViewById<AdView>(R.id.adSticker)
                fragment.publicInitAds(adView)
                row.addView(banner)
            }
        }
    }

    /**
     * Returns the same view it was given, filled in only when the fragment is set.
     */
    fun generateEntry(favourite: Manga, favouriteView: View): View {
        val frag = this.fragment
        if (frag != null) {

            val txtMangaTitle: TextView = favouriteView.findViewById(R.id.txtMangaTitle)
            val txtMangaDescription: TextView = favouriteView.findViewById(R.id.txtMangaDescription)
            val layGenre: LinearLayout = favouriteView.findViewById(R.id.layoutGenre)

            txtMangaTitle.text = favourite.title
            txtMangaDescription.text = favourite.sinopsys

            favouriteView.setOnClickListener {
                val bundle = Bundle()
                // A null manga_id throws on click, before Temp is touched or the activity starts.
                bundle.putInt(Constant.PARAM_MANGA_ID, favourite.manga_id!!)
                Temp.TEMP_MANGA_ID = favourite.manga_id
                Temp.TEMP_MANGA = favourite
                val intent = Intent(frag.requireContext(), MangaActivity::class.java)
                intent.putExtras(bundle)
                frag.requireActivity().startActivity(intent)
            }

            val imgCover: ImageView = favouriteView.findViewById(R.id.imageCover)
            val content = favourite.attachment_picture?.content
            if (content != null) {
                // CENTER_CROP is applied only when the content decodes to a drawable. Otherwise
                // the layout default stays.
                val coverDrawable = frag.convertContentToDrawable(content)
                if (coverDrawable != null) {
                    imgCover.setImageDrawable(coverDrawable)
                    imgCover.scaleType = ImageView.ScaleType.CENTER_CROP
                }
            }

            if (favourite.genre != null) {
                // Genre badges are laid out in rows of at most four
                var layout = LinearLayout(favouriteView.context, null)
                layout.orientation = LinearLayout.HORIZONTAL
                layGenre.addView(layout)
                var count = 0
                for (genre in favourite.genre!!) {
                    val inflater = LayoutInflater.from(favouriteView.context)
                    // Each badge is inflated without a parent and then added to the current
                    // horizontal row.
                    val chip = inflater.inflate(R.layout.genre_badge, null)
                    val txtGenre = chip.findViewById<TextView>(R.id.txtGenre)
                    txtGenre.text = genre.title
                    // With six genres, the first four fill row one. At the fifth, count is 4, so a
                    // new row starts, count resets and becomes 1, and row two ends with two
                    // badges.
                    if (count >= 4) {
                        layout = LinearLayout(favouriteView.context, null)
                        layGenre.addView(layout)
                        layout.orientation = LinearLayout.HORIZONTAL
                        count = 0
                    }
                    count++
                    layout.addView(chip)
                }
            } else {
                // Only a null genre list hides the area. An empty list leaves one empty row
                // visible.
                layGenre.visibility = View.GONE
            }
        }
        return favouriteView
    }
}
