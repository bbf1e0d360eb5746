/*
 * Binds reader pages, one Page per recycler item, each in a manga_page layout. generateEntry takes
 * one of two paths. For a downloaded page it asks ReadMangaActivity to load the image from
 * storage. Otherwise it sets up the LatteImageView with the page's source and ids, starts its load
 * and records the page through the activity's callDatabase. Nothing is done when no activity is
 * set.
 */
package com.bramelix.app.mobile.v3.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bramelix.app.mobile.v3.R
import com.bramelix.app.mobile.v3.activity.BaseActivity
import com.bramelix.app.mobile.v3.activity.ReadMangaActivity
import com.bramelix.app.mobile.v3.activity.ui.BaseFragment
import com.bramelix.app.mobile.v3.bean.Page
import com.bramelix.app.mobile.v3.runnable.StorePageRunnable
import com.bramelix.app.mobile.v3.util.Constant

class LatteRecyclerReadMangaAdapter<T>(private val dataSet: List<Any>, var fragment: BaseFragment?, var activity: BaseActivity?, var downloaded:Boolean, var mangaId: Int?):
    LatteRecyclerViewAdapter<Page>(dataSet) {

    class ViewHolder(view: View):RecyclerView.ViewHolder(view) {
        val row = view
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LatteRecyclerViewAdapter.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val item = layoutInflater.inflate(R.layout.manga_page, parent, false)
        return LatteRecyclerViewAdapter.ViewHolder(item)
    }

    override fun onBindViewHolder(viewHolder: LatteRecyclerViewAdapter.ViewHolder, position: Int) {
        // Every bind fills the row: a recycled row still shows the page it was filled with.
        val pageData = this.dataSet[position] as Page
        generateEntry(pageData, viewHolder.row)
    }

    fun generateEntry(page: Page, pageView: View):Unit {
        if(this.activity != null) {
            val pageImage = pageView.findViewById<LatteImageView>(R.id.pageImage)

            if(this.downloaded) {
                // When downloaded is set, the activity must be a ReadMangaActivity, and any other
                // BaseActivity makes this cast throw.
                val activity = this.activity as ReadMangaActivity
                activity.loadPagesFromStorage(page, pageImage)
            } else {
                val source = page.source
                if(source != null) {
                    // Every field of the image view is assigned before the reloadImage call below.
                    // A page with a null source gets none of them and no load, but it is still
                    // stored further down.
                    pageImage.url = source
                    pageImage.activity = this.activity
                    pageImage.page = page
                    pageImage.headers = page.headers
                    pageImage.mangaId = this.mangaId
                    pageImage.chapterId = page.chapter_id
                    pageImage.pageId = page.id
                    pageImage.loaded = false
                    // Tapping the page loads an image not shown yet; the tap also reaches the content's show/hide toggle.
                    pageImage.setOnClickListener {
                        pageImage.reloadImage()
                        this.activity?.findViewById<View>(R.id.fullscreen_content)?.performClick()
                    }
                    pageImage.reloadImage()
                }

                // Each bind of a page that is not downloaded, with or without a source, queues a
                // StorePageRunnable for that single page when the activity has a database.
                // Scrolling back to a page stores it again.
                val database = this.activity!!.database
                if(database != null) {
                    val storePage = StorePageRunnable(
                        Constant.REQUEST_STAGE_STORE_PAGE,
                        database,
                        listOf(page),
                        null
                    )
                    this.activity!!.callDatabase(storePage)
                }
            }
        }
    }

}
