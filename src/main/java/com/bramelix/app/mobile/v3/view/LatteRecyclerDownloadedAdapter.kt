/*
 * Shows a list of stored manga, one vertical row per position, with an optional ad banner under
 * every tenth entry. Each bind inflates a fresh downloaded_entry and fills it from the manga,
 * reading the cover from the fragment's storage. Tapping an entry reads the cover again,
 * Base64-encodes it into the manga, stores the manga in Temp and opens MangaActivity. The delete
 * button hands the id to the fragment. Without a fragment, rows still inflate but stay empty.
 */
package com.bramelix.app.mobile.v3.view

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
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
import com.bramelix.app.mobile.v3.bean.MangaCover
import com.bramelix.app.mobile.v3.util.Constant
import com.bramelix.app.mobile.v3.util.Temp
import java.io.ByteArrayOutputStream
import org.apache.commons.codec.binary.Base64

class LatteRecyclerDownloadedAdapter<T> (private val dataSet: List<Any>, var fragment: BaseFragment?, var activity: BaseActivity?): LatteRecyclerViewAdapter<Manga>(dataSet) {
    class ViewHolder(val row: View) : RecyclerView.ViewHolder(row)

    /**
     * Each holder is an empty vertical LinearLayout filled at bind time. A null fragment throws
     * here.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LatteRecyclerViewAdapter.ViewHolder {
        val row = LinearLayout(fragment!!.requireContext())
        row.orientation = LinearLayout.VERTICAL
        return LatteRecyclerViewAdapter.ViewHolder(row)
    }

    override fun onBindViewHolder(viewHolder: LatteRecyclerViewAdapter.ViewHolder, position: Int) {
        val row = viewHolder.row as LinearLayout
        // A rebound holder is refilled with its position's entry, not appended to.
        row.removeAllViews()

        val inflater = LayoutInflater.from(row.context)
        val downloadedView = inflater.inflate(R.layout.downloaded_entry, row, false)
        val manga = this.dataSet[position] as Manga
        generateEntry(manga, downloadedView)
        row.addView(downloadedView)

        val fragment = this.fragment
        // The banner follows every tenth entry when ads are not disabled. For example, position 9
        // gives number 10 and a banner, while position 8 gives 9 and none.
        if (fragment != null && !fragment.isDisableAds() && (position + 1) >= 10) {
            val number = position + 1
            if (number % 10 == 0) {
                // A new banner is inflated and its ad initialised on every bind, then stacked
                // under the entry in the same row.
                val banner = LayoutInflater.from(row.context).inflate(R.layout.layout_ads_banner, null)
                val adView = banner.findViewById<AdView>(R.id.adSticker)
                fragment.publicInitAds(adView)
                row.addView(banner)
            }
        }
    }

    /**
     * Binds title, synopsis, cover and listeners onto the given view. It sets nothing when the
     * fragment is null.
     */
    fun generateEntry(manga: Manga, downloadedView: View) {
        val frag = this.fragment
        if (frag != null) {

            val txtMangaTitle: TextView = downloadedView.findViewById(R.id.txtMangaTitle)
            val txtMangaDescription: TextView = downloadedView.findViewById(R.id.txtMangaDescription)
            val imgDelete: ImageButton = downloadedView.findViewById(R.id.imgDelete)
            val layGenre: LinearLayout = downloadedView.findViewById(R.id.layoutGenre)

            txtMangaTitle.text = manga.title
            txtMangaDescription.text = manga.sinopsys

            val imgCover: ImageView = downloadedView.findViewById(R.id.imageCover)
            // If there is no stored cover or it cannot be decoded, the freshly inflated image view
            // keeps its layout default.
            val coverStream = frag.publicLoadCoverFromStorage(manga.manga_id)
            if (coverStream != null) {
                val drawable = Drawable.createFromResourceStream(null, null, coverStream, null)
                if (drawable != null) {
                    imgCover.setImageDrawable(drawable)
                }
            }

            downloadedView.setOnClickListener {
                // The cover is read again on each click and Base64-encoded so it can be carried as
                // the manga's attachment content.
                val stream = frag.publicLoadCoverFromStorage(manga.manga_id)
                var encodedImg: String? = null
                if (stream != null) {
                    val out = ByteArrayOutputStream()
                    // Copies the whole stream into memory in BUFFER_SIZE chunks until read returns
                    // -1.
                    val buffer = ByteArray(Constant.BUFFER_SIZE)
                    var read = stream.read(buffer)
                    while (read != -1) {
                        out.write(buffer, 0, read)
                        read = stream.read(buffer)
                    }

                    // Base64 output is ASCII, so converting it with the default charset keeps the
                    // text intact.
                    encodedImg = String(Base64.encodeBase64(out.toByteArray()))
                }

                val bundle = Bundle()
                // A manga with a null id throws here, so the activity is never started.
                bundle.putInt(Constant.PARAM_MANGA_ID, manga.manga_id!!)
                bundle.putBoolean(Constant.PARAM_DOWNLOADED, true)
                // Replaces the manga's attachment_picture. Its content is the encoded cover, or
                // null when there was no stored cover.
                manga.attachment_picture = MangaCover("", "", encodedImg, null, null)
                // Temp is set before startActivity so the new screen can read this manga.
                Temp.TEMP_MANGA_ID = manga.manga_id
                Temp.TEMP_MANGA = manga
                val intent = Intent(frag.requireContext(), MangaActivity::class.java)
                intent.putExtras(bundle)
                frag.requireActivity().startActivity(intent)
            }
            imgDelete.setOnClickListener {
                // A null id throws here, before the fragment is asked to delete.
                frag.publicDeleteMangaFromStorage(manga.manga_id!!)
            }
            // The genre area is always hidden for stored entries.
            layGenre.visibility = View.GONE
        }
    }
}
