/*
 * Lays out a manga catalog where each recycler item is a List<Manga>. Each item is shown as
 * horizontal lines of fragment.entryPerRow covers, optionally followed by an ad banner.
 * onBindViewHolder builds the lines and passes each manga to generateMangaEntry, which sets the
 * title, the cover width, the cover load and the click that opens MangaActivity. Binding near the
 * end of the data also advances the fragment and activity page counters. Without a fragment the
 * item stays empty and only the paging step runs.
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

import com.google.android.gms.ads.AdView
import com.bramelix.app.mobile.v3.R
import com.bramelix.app.mobile.v3.activity.BaseActivity
import com.bramelix.app.mobile.v3.activity.MangaActivity
import com.bramelix.app.mobile.v3.activity.ui.BaseFragment
import com.bramelix.app.mobile.v3.bean.DataRunnable
import com.bramelix.app.mobile.v3.bean.Manga
import com.bramelix.app.mobile.v3.runnable.LatteImageLoader
import com.bramelix.app.mobile.v3.util.Constant
import com.bramelix.app.mobile.v3.util.Temp

class LatteRecyclerListMangaAdapter<T>(private val dataSet: List<Any>, var fragment: BaseFragment?, var activity: BaseActivity?):
    LatteRecyclerViewAdapter<List<Manga>>(dataSet) {

    /**
     * A click on a cover opens MangaActivity only once this is set. Any non-null value takes the
     * same else branch.
     */
    var navigationAction:Int? = null

    /**
     * With this constructor fragment and activity are null, so binds add no views and the paging
     * check changes nothing.
     */
    constructor(dataSet: List<Any>) : this(dataSet, null, null)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LatteRecyclerViewAdapter.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val item = layoutInflater.inflate(R.layout.recycler_row_manga, parent, false)
        return LatteRecyclerViewAdapter.ViewHolder(item)
    }

    override fun onBindViewHolder(viewHolder: LatteRecyclerViewAdapter.ViewHolder, position: Int) {
        // The cast to List<Manga> is unchecked. Only the List part is verified here, and a wrong
        // element type fails later when it is read as a Manga.
        val mangaRow = this.dataSet[position] as List<Manga>
        val linearLayout = viewHolder.row as LinearLayout
        // Every bind fills the item: a rebound row is refilled, not appended to.
        linearLayout.removeAllViews()

        // generate one row view and assign the content of mangas into the row view.
        val fragment = this.fragment

        if(fragment != null) {
            // Entries fill currentLayout until it holds entryPerRow children, and then it is
            // attached and replaced. With 7 mangas and entryPerRow 3, the item gets lines of 3, 3
            // and 1, and the last line is attached by the check after the loop.
            var currentLayout = LinearLayout(fragment.requireContext(), null)
            currentLayout.orientation = LinearLayout.HORIZONTAL

            for(manga in mangaRow) {
                val layoutInflater = LayoutInflater.from(linearLayout.context)
                val row = layoutInflater.inflate(R.layout.catalog_entry_manga, linearLayout, false)
                val entryRow = this.generateMangaEntry(manga, row)

                currentLayout.addView(entryRow)
                if(currentLayout.childCount >= fragment.entryPerRow) {
                    linearLayout.addView(currentLayout)
                    currentLayout = LinearLayout(fragment.requireContext(), null)
                    currentLayout.orientation = LinearLayout.HORIZONTAL
                }
            }

            // This attaches the partial last line. When the count is an exact multiple of
            // entryPerRow, currentLayout is empty here and is dropped.
            if(currentLayout.childCount > 0) {
                linearLayout.addView(currentLayout)
            }

            // One banner goes after all the lines of each non-empty item.
            if(!fragment.isDisableAds() && mangaRow.isNotEmpty()) {
                val layoutInflater = LayoutInflater.from(linearLayout.context)
                val banner = layoutInflater.inflate(R.layout.layout_ads_banner, linearLayout, false)
                val adView = banner.findViewById<AdView>(R.id.adSticker)
                fragment.publicInitAds(adView)
                linearLayout.addView(banner)
            }
        }
        // Paging advances only when the whole list has at most RECYCLER_LOAD_DATA+1 items, or
        // when position is the last item.
        if((position <= Constant.RECYCLER_LOAD_DATA+1 && this.dataSet.size <= Constant.RECYCLER_LOAD_DATA+1)
            || (position+1 >= this.dataSet.size)) {
            // load more data unless the page is a non-zero multiple of RECYCLER_LOAD_DATA
            if(this.fragment != null && (this.fragment!!.page<Constant.RECYCLER_LOAD_DATA || this.fragment!!.page>=Constant.RECYCLER_LOAD_DATA && this.fragment!!.page % Constant.RECYCLER_LOAD_DATA!=0)) {
                // addPage runs before loadMoreData, so loadMoreData already sees the advanced
                // page.
                this.fragment!!.addPage()
                this.fragment!!.loadMoreData()
            }
            // The activity's page counter advances on each of these binds, with no
            // RECYCLER_LOAD_DATA check.
            if(this.activity != null) {
                this.activity!!.addPage()
            }
        }
    }


    /**
     * function to generate a single view which assigns the content of
     * the manga into the views of the catalog entry.
     *
     * @param manga
     * @param row
     * @return view
     */
    fun generateMangaEntry(manga: Manga, row:View):View {
        val txtTitle = row.findViewById<TextView>(R.id.txtCategoryTitle)
        txtTitle.text = manga.title

        val imgCover = row.findViewById<ImageView>(R.id.imgCover)

        if(this.fragment != null) {
            val fragment = this.fragment!!

            // The cover width comes from the fragment and is truncated by toInt, so 120.7 becomes
            // 120. The height is left to the layout.
            val width = fragment.optimalMangaCoverWidth
            imgCover.layoutParams.width = width.toInt()

            val attachmentPicture = manga.attachment_picture
            if(attachmentPicture != null) {
                val content = attachmentPicture.content
                if(content != null) {
                    // The cover is not converted here. A LatteImageLoader carrying the ImageView
                    // and content is handed to Constant.runner.execute instead.
                    Constant.runner.execute(LatteImageLoader(
                        Constant.RUNNABLE_LOAD_IMAGE_WITH_CONTENT,
                        null,
                        fragment,
                        DataRunnable(imgCover, content)
                        ))
                }
            }

            // open MangaActivity of the entry on click
            row.setOnClickListener {
                if(this.navigationAction != null) {
                    when(this.navigationAction!!) {
                        else-> {
                            val bundle = Bundle()

                            // As in the history list, the id goes into the extras and the Manga
                            // into the shared Temp fields before MangaActivity is launched.
                            bundle.putInt(Constant.PARAM_MANGA_ID, manga.manga_id)
                            Temp.TEMP_MANGA_ID = manga.manga_id
                            Temp.TEMP_MANGA = manga
                            val intent = Intent(fragment.requireContext(), MangaActivity::class.java)

                            intent.putExtras(bundle)
                            fragment.requireActivity().startActivity(intent)
                        }
                    }
                }
            }
        }

        return row
    }
}
