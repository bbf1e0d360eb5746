/*
 * Shows reading history as a vertical list with one Manga per recycler item. Each bind clears the
 * holder's column. onBindViewHolder inflates a history_entry view, lets generateEntry fill it from
 * the Manga at that position, and adds an ad banner after every tenth item. Both methods depend on
 * the fragment passed in: onCreateViewHolder needs it to be non-null, and without it entries stay
 * unfilled. Tapping an entry puts the manga in the shared Temp fields and opens MangaActivity.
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

class LatteRecyclerHistoryAdapter<T>(private val dataSet: List<Any>, var fragment: BaseFragment?, var activity: BaseActivity?):
    LatteRecyclerViewAdapter<Manga>(dataSet) {

    class ViewHolder(view: View):RecyclerView.ViewHolder(view) {
        val row = view
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LatteRecyclerViewAdapter.ViewHolder {
        // The holder is only an empty vertical container, since each bind adds its content. The
        // fragment!! here makes holder creation throw when no fragment was given.
        val layout = LinearLayout(this.fragment!!.requireContext(), null)
        layout.orientation = LinearLayout.VERTICAL
        return LatteRecyclerViewAdapter.ViewHolder(layout)
    }

    override fun onBindViewHolder(viewHolder: LatteRecyclerViewAdapter.ViewHolder, position: Int) {
        // override onBindViewHolder will be called everytime an element is created
        // whenever going up or down, creates the element.
        val layout = viewHolder.row as LinearLayout
        // A rebound holder is refilled with its position's entry, not appended to.
        layout.removeAllViews()
        val layoutInflater = LayoutInflater.from(layout.context)
        val historyEntry = layoutInflater.inflate(R.layout.history_entry, layout, false)

        // The cast throws ClassCastException if the element at this position is not a Manga, even
        // though the constructor accepts List<Any>.
        val history = this.dataSet[position] as Manga
        generateEntry(history, historyEntry)
        layout.addView(historyEntry)

        if(this.fragment != null && !this.fragment!!.isDisableAds()) {
            // A banner follows every tenth entry. Position 9 gives i = 10, and 10 % 10 == 0, so a
            // banner is added. Position 14 gives i = 15, so none is added. Disabled ads or a null
            // fragment skip this whole step.
            val i = position + 1
            if(i >= 10 && (i % 10) == 0) {
                val banner = layoutInflater.inflate(R.layout.layout_ads_banner, null)
                val adView = banner.findViewById<AdView>(R.id.adSticker)
                this.fragment!!.publicInitAds(adView)
                layout.addView(banner)
            }
        }
    }

    /**
     * Fills one history_entry view from a Manga. With a null fragment it sets no text, no cover,
     * no genres and no click handler, so the layout's defaults show.
     */
    fun generateEntry(history:Manga, historyView: View):Unit {
        val txtMangaTitle = historyView.findViewById<TextView>(R.id.txtMangaTitle)
        val txtMangaDescription = historyView.findViewById<TextView>(R.id.txtMangaDescription)
        val layoutGenre = historyView.findViewById<LinearLayout>(R.id.layoutGenre)

        if(this.fragment != null) {
            txtMangaTitle.text = history.title
            txtMangaDescription.text = history.sinopsys
            val fragment = this.fragment!!

            historyView.setOnClickListener {
                val bundle = Bundle()

                // The id goes into the Intent extras, and the id and the whole Manga also go into
                // the shared Temp fields. Those fields stay set after the activity starts.
                bundle.putInt(Constant.PARAM_MANGA_ID, history.manga_id)
                Temp.TEMP_MANGA_ID = history.manga_id
                Temp.TEMP_MANGA = history
                val intent = Intent(fragment.requireContext(), MangaActivity::class.java)

                intent.putExtras(bundle)
                fragment.requireActivity().startActivity(intent)
            }

            val imageCover = historyView.findViewById<ImageView>(R.id.imageCover)
            val contentPicture = history.attachment_picture
            // The cover changes only when the picture, its content and the converted drawable are
            // all non-null. Otherwise the image from history_entry stays.
            if(contentPicture != null) {
                val content = contentPicture.content
                if(content != null) {
                    val drawable = fragment.convertContentToDrawable(content)
                    if(drawable != null) {
                        imageCover.setImageDrawable(drawable)
                        imageCover.scaleType = ImageView.ScaleType.CENTER_CROP
                    }
                }
            }

            // i counts the badges on the current horizontal line. For 9 genres the lines hold 4, 4
            // and 1 badges: when the fifth genre arrives i is 4, so a new line starts and i resets
            // before it is counted.
            var i = 0
            val genres = history.genre
            if(genres != null) {
                var layout = LinearLayout(historyView.context, null)
                layout.orientation = LinearLayout.HORIZONTAL
                layoutGenre.addView(layout)

                for(genre in genres) {
                    // at most 4 genre badges per line
                    if(i >= 4) {
                        layout = LinearLayout(historyView.context, null)
                        layoutGenre.addView(layout)
                        layout.orientation = LinearLayout.HORIZONTAL
                        i = 0
                    }
                    i++
                    val layoutInflater = LayoutInflater.from(historyView.context)
                    val genreBadge = layoutInflater.inflate(R.layout.genre_badge, null)
                    val txtGenre = genreBadge.findViewById<TextView>(R.id.txtGenre)
                    txtGenre.text = genre.title
                    layout.addView(genreBadge)
                }
            } else {
                // A null genre list hides the container. An empty list still leaves one empty
                // horizontal line in it.
                layoutGenre.visibility = View.GONE
            }
        }
    }
}
