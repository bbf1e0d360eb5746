/*
 * Turns the stage string into one image-loading action, builds a Drawable, stores it in
 * data.drawable and then calls runnableHandler(stage, data) on the UI thread of the owning
 * activity or fragment. The stage is matched case-insensitively against Constant values in run. A
 * stage that matches nothing does nothing. Every method reads the mutable activity, fragment and
 * data properties into local vals first, so each null check holds for the rest of that method. An
 * exception thrown inside any branch is caught in run, so no handler is called for that load.
 */
package com.bramelix.app.mobile.v3.runnable

import android.graphics.drawable.Drawable
import com.bramelix.app.mobile.v3.activity.BaseActivity
import com.bramelix.app.mobile.v3.activity.ui.BaseFragment
import com.bramelix.app.mobile.v3.bean.DataRunnable
import com.bramelix.app.mobile.v3.util.Constant
import java.io.FileNotFoundException
import org.apache.commons.lang3.StringUtils

/** customize runnable to load images or displaying loading image
 * */
class LatteImageLoader (
    var stage: String,
    var activity: BaseActivity?,
    var fragment: BaseFragment?,
    var data: DataRunnable?
):Runnable{
    /**
     * The handler fires only when a stream exists and decodes to a Drawable. mangaId, chapterId
     * and pageId must be non-null, or the !! throws before any lookup.
     */
    @Throws(FileNotFoundException::class)
    fun loadPageFromStorage(){
        if(activity != null && data!=null){
            val activity = activity!!
            val data = data!!
            val stream = activity.publicGetPageFromStorage(data.mangaId!!, data.chapterId!!, data.pageId!!)
            if(stream != null){
                // use closes the stream even if decoding throws. The null arguments decode the
                // image without resource density information.
                val drawable = stream.use { Drawable.createFromResourceStream(null,null,it,null) }
                if(drawable!=null){
                    data.drawable = drawable

                    activity.runOnUiThread{
                        activity.runnableHandler(stage, data)
                    }
                }
            }
        }
    }

    /**
     * The stored genre row is compared with the incoming genre first. When updated_date differs,
     * the row is updated and the stored genre image is removed. The image is then read by
     * categoryId.
     */
    @Throws(FileNotFoundException::class)
    fun loadGenreFromStorage() {
        if(data != null){
            val data = data!!
            val genre = data.genre
            if(genre!=null && fragment != null){
                val f = fragment!!
                val database = data.database
                if(database != null){

                    // Sync data between genre model and genre category
                    val genreModel = f.storeGenreIntoDb(genre, database.genreDao())
                    if(genreModel != null){
                        // The !! requires the stored row to carry an updatedDate.
                        if(genreModel.updatedDate!! != genre.updated_date){
                            f.updateGenreIntoDb(genre, database.genreDao())
                            f.removeGenreFromStorage(genre.id.toString())
                        }
                    }

                    val stream = f.publicGetGenreStreamFromStorage(data.categoryId.toString())
                    if(stream != null){
                        val drawable = stream.use { Drawable.createFromStream(it, null) }
                        if(drawable!=null){
                            data.drawable = drawable
                        }
                    }
                    // The handler is called even when no stream or Drawable was found.
                    // data.drawable then keeps whatever value it already had.
                    f.requireActivity().runOnUiThread {
                        f.runnableHandler(stage, data)
                    }
                }
            }

        }
    }

    /**
     * The placeholder is looked up by name through getIdentifier, not by a generated resource id.
     * The handler runs whenever activity and data are both set, even if no drawable was assigned.
     */
    fun showLoadingImage() {
        if(activity != null && data != null){
            val activity = activity!!
            val data = data!!
            val drawable = activity.resources.getDrawable(
                activity.resources.getIdentifier(
                    "@mipmap/loading_figure_page",
                    null,
                    activity.packageName
                ), activity.theme
            )

            if(drawable!=null){
                data.drawable = drawable
            }
            activity.runOnUiThread {
                activity.runnableHandler(stage, data)
            }
        }
    }

    /**
     * The fragment and activity branches are independent. If both are set, content is converted
     * twice and both handlers are called, the fragment one first. Nothing happens when
     * data.content is null.
     */
    fun loadImageWithContent() {
        if(fragment != null && data != null){
            val fragment = fragment!!
            val data = data!!
            val content = data.content
            if(content != null){
                data.drawable = fragment.convertContentToDrawable(content)

                fragment.requireActivity().runOnUiThread {
                    fragment.runnableHandler(stage, data)
                }
            }
        }
        if(activity != null && data != null){
            val activity = activity!!
            val data = data!!
            val content = data.content
            if(content != null){
                data.drawable = activity.convertContentToDrawable(content)

                activity.runOnUiThread {
                    activity.runnableHandler(stage, data)
                }
            }
        }
    }

    override fun run() {
        try {
            when{
                StringUtils.equalsIgnoreCase(stage, Constant.RUNNABLE_LOAD_PAGE_FROM_STORAGE) -> {
                    loadPageFromStorage()
                }
                StringUtils.equalsIgnoreCase(stage, Constant.RUNNABLE_STAGE_LOADING_IMAGES)-> {
                    showLoadingImage()
                }
                StringUtils.equalsIgnoreCase(stage, Constant.RUNNABLE_LOAD_IMAGE_WITH_CONTENT)->{
                    loadImageWithContent()
                }
            }
        }catch (e:Exception){
        }
    }
}
