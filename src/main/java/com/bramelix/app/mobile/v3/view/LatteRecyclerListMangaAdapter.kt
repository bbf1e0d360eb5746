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

/**
 * Each item is a list of mangas, laid out as rows of entryPerRow cards with a banner below when
 * ads are on. Filling an item can also advance the fragment's or activity's page.
 */
class LatteRecyclerListMangaAdapter<T>(private val dataSet: List<Any>, var fragment: BaseFragment?, var activity: BaseActivity?):
    LatteRecyclerViewAdapter<List<Manga>>(dataSet) {

    /**
     * Clicks open MangaActivity only when this is non-null.
     */
    var navigationAction:Int? = null

    /**
     * Without a fragment, binding adds no cards and never triggers paging.
     */
    constructor(dataSet: List<Any>) : this(dataSet, null, null)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LatteRecyclerViewAdapter.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val item = layoutInflater.inflate(R.layout.recycler_row_manga, parent, false)
        return LatteRecyclerViewAdapter.ViewHolder(item)
    }

    override fun onBindViewHolder(viewHolder: LatteRecyclerViewAdapter.ViewHolder, position: Int) {
        val mangaRow = this.dataSet[position] as List<Manga>
        val linearLayout = viewHolder.row as LinearLayout
        // Every bind fills the item: a rebound row is refilled, not appended to.
        linearLayout.removeAllViews()

        // generate one row view and assign the content of mangas into the row view.
        val layout = this.fragment

        if(layout != null) {
            // create a linearlayout to store the content of manga row
            var currentLayout = LinearLayout(layout.requireContext(), null)
            currentLayout.orientation = LinearLayout.HORIZONTAL

            for(manga in mangaRow) {
                // generate the single entry card view
                val layoutInflater = LayoutInflater.from(linearLayout.context)
                val row = layoutInflater.inflate(R.layout.catalog_entry_manga, linearLayout, false)
                val entryRow = this.generateMangaEntry(manga, row)
                // add every catalog_entry_manga into the recyclerview item/row.

                currentLayout.addView(entryRow)
                // Wraps after entryPerRow cards. For example, seven mangas with entryPerRow 3
                // give rows of 3, 3 and 1.
                if(currentLayout.childCount >= layout.entryPerRow) {
                    linearLayout.addView(currentLayout)
                    currentLayout = LinearLayout(layout.requireContext(), null)
                    currentLayout.orientation = LinearLayout.HORIZONTAL
                }
            }

            // Adds the trailing partial row. It is skipped when the count divides evenly.
            if(currentLayout.childCount > 0) {
                linearLayout.addView(currentLayout)
            }


            // AD PART
            if(!layout.isDisableAds() && mangaRow.isNotEmpty()) {
                // AD Computation
                val layoutInflater = LayoutInflater.from(linearLayout.context)
                val viewHolder = layoutInflater.inflate(R.layout.layout_ads_banner, linearLayout, false)
                val adView = viewHolder.findViewById<View>(R.id.adSticker) as AdView
                layout.publicInitAds(adView)
                linearLayout.addView(viewHolder)
            }
        } // end of if layout
        // Paging advances only when the whole list has at most RECYCLER_LOAD_DATA+1 items, or
        // when position is the last item.
        if((position <= Constant.RECYCLER_LOAD_DATA+1 && this.dataSet.size <= Constant.RECYCLER_LOAD_DATA+1)
            || (position+1 >= this.dataSet.size)) {
            // load more data unless the page is a non-zero multiple of RECYCLER_LOAD_DATA
            if(this.fragment != null && (this.fragment!!.page<Constant.RECYCLER_LOAD_DATA || this.fragment!!.page>=Constant.RECYCLER_LOAD_DATA && this.fragment!!.page % Constant.RECYCLER_LOAD_DATA!=0)) {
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
        val txtTitle = row.findViewById<View>(R.id.txtCategoryTitle)
        (txtTitle as TextView).text = manga.title

            val imgCover = row.findViewById<View>(R.id.imgCover)

        if(this.fragment != null) {
            val layout = this.fragment!!

            // toInt drops any fraction of the computed width.
            val width = layout.optimalMangaCoverWidth
            // change the width of the imgCover defined dynamically
            (imgCover as ImageView).layoutParams.width = width.toInt()

            val attachment_picture = manga.attachment_picture
            if(attachment_picture != null) {
                val content = attachment_picture.content
                if(content != null) {
                    // Cover loading is handed to Constant.runner instead of running in this bind
                    // call. Without content, the cover keeps its layout image.
                    Constant.runner.execute(LatteImageLoader(
                        Constant.RUNNABLE_LOAD_IMAGE_WITH_CONTENT,
                        null,
                        layout,
                        DataRunnable(imgCover, content)
                        ))
                }
            }

            val adapter = this
            // open MangaActivity of the entry on click
            row.setOnClickListener {
                if(adapter.navigationAction != null) {
                    // The when has only an else branch, so every non-null value opens the same
                    // screen.
                    when(adapter.navigationAction!!) {
                        else-> {
                            val bundle = Bundle()

                            bundle.putInt(Constant.PARAM_MANGA_ID, manga.manga_id)
                            // Temp receives the manga and its id before startActivity, in addition
                            // to the id in the bundle.
                            Temp.TEMP_MANGA_ID = manga.manga_id
                            Temp.TEMP_MANGA = manga
                            val intent = Intent(layout.requireContext(), MangaActivity::class.java)

                            intent.putExtras(bundle)
                            layout.requireActivity().startActivity(intent)
                        }
                    }
                }
            }
        }

        return row
    }
}
