/*
 * Builds a search form. On view creation it requests the genre list and shows each genre as a
 * tappable toggle laid out in rows. On submit it packs the keyword, a completion status and the
 * ticked genres into a Bundle for the search result screen. The request goes out through callApi
 * and comes back through apiHandler, which hands a successful ResponseGenre to showGenreOptions.
 * The genres list links the toggle listeners to the submit listener: toggles add or remove label
 * views, and submit reads their text.
 */
package com.bramelix.app.mobile.v3.activity.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import com.google.gson.Gson
import com.bramelix.app.mobile.v3.R
import com.bramelix.app.mobile.v3.activity.ui.BaseFragment
import com.bramelix.app.mobile.v3.bean.ApiStorage
import com.bramelix.app.mobile.v3.bean.Category
import com.bramelix.app.mobile.v3.bean.DataRunnable
import com.bramelix.app.mobile.v3.bean.RoomResult
import com.bramelix.app.mobile.v3.bean.response.ResponseGenre
import com.bramelix.app.mobile.v3.util.Constant
import com.bramelix.app.mobile.v3.util.SessionLoader
import java.io.InputStream
import org.apache.commons.lang3.StringUtils

class SearchFragment : BaseFragment() {

    private var viewModel: SearchViewModel? = null
    /**
     * Set to the reply's genre list whenever that list is non-null.
     */
    private var categories : List<Category>?= null
    private lateinit var btnSubmit: Button
    private lateinit var txtKeyword: TextView
    private lateinit var layoutCategories: LinearLayout
    /**
     * Label views of the ticked genres, in tick order; a tap either adds or removes, so the same
     * label never appears twice.
     */
    private val genres = ArrayList<TextView>()
    private lateinit var checkFilterComplete : CheckBox
    private lateinit var checkFilterOnGoing : CheckBox

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_search_with_genre, container, false)
        // Any exception during setup is caught here, so the inflated view is still returned even
        // if binding or the request fails partway.
        try {
            initComponent(rootView)
        } catch (e: Exception) {

        }
        return rootView

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProvider(this).get(SearchViewModel::class.java)
    }

    fun initComponent(view: View){
        txtKeyword = view.findViewById(R.id.txtKeyword)
        btnSubmit = view.findViewById(R.id.btnSubmit)
        layoutCategories = view.findViewById(R.id.layoutCategories)
        checkFilterComplete= view.findViewById(R.id.checkFilterComplete)
        checkFilterOnGoing = view.findViewById(R.id.checkFilterOnGoing)
        // A view made again shows every genre unticked, so none of the earlier ticks stays.
        genres.clear()
        val session =
            SessionLoader.getSession(
                requireActivity().getSharedPreferences(
                    Constant.PREF_SESSION,
                    Constant.PREF_MODE
                )
            )
        val config = loadConfig()
        // Fills the endpoint format with 0, Constant.MAX_SIZE and a flag; for example adultFilter
        // true gives 1 as the third value and false gives 0.
        val endpoint = String.format(Constant.ENDPOINT_API_GENRES, 0, Constant.MAX_SIZE, if (config.adultFilter) 1 else 0)
        callApi(
            endpoint,
            Constant.METHOD_GET,
            Constant.REQUEST_STAGE_GET_GENRE,
            session,
            null,
            null
        )


        btnSubmit.setOnClickListener{
            val bundle = Bundle()
            var status: String?= null
            // If both boxes are ticked, the completed status wins; with neither ticked, status
            // stays null and no completion key is added.
            if(checkFilterComplete.isChecked){
                status = Constant.CONST_STATUS_COMPLETED
            }else if(checkFilterOnGoing.isChecked){
                status = Constant.CONST_STATUS_ON_GOING
            }
            bundle.apply {
                // A blank keyword such as only spaces is left out; a non-blank one is passed
                // untrimmed.
                if(txtKeyword.text.isNotBlank()) {
                    putString(Constant.PARAM_KEYWORD, txtKeyword.text.toString())
                }
                if(status != null) {
                    putString(Constant.PARAM_COMPLETION, status)
                }

                // Ticked titles are joined with commas in tick order, so ticking Action then Drama
                // gives "Action,Drama"; with none ticked the key is absent.
                if(genres.size > 0) {
                    val genreStr = StringBuilder()
                    for (genre in genres){
                        if(genreStr.isNotEmpty()) {
                            genreStr.append(",")
                        }
                        genreStr.append(genre.text)
                    }
                    putString(Constant.PARAM_GENRE, genreStr.toString())
                }
            }
            // The bundle goes as arguments to the search result destination, through the
            // activity's nav host.
            requireActivity().findNavController(R.id.nav_host_fragment_content_home).navigate(R.id.action_nav_search_to_nav_search_result, bundle)

        }


    }


    override fun apiHandler(
        requestStage: String,
        response: String?,
        apiStorage: ApiStorage?
    ) {
        try {
            // Only the genre stage is handled here; replies for other stages are ignored.
            if (StringUtils.equalsIgnoreCase(requestStage, Constant.REQUEST_STAGE_GET_GENRE)) {
                val respData = Gson().fromJson(response, ResponseGenre::class.java)
                // A failed reply goes to showError with the parsed response and a fixed message.
                if(respData.success){
                    showGenreOptions(respData)
                }else{
                    showError(respData, "Failed to fetch genres")
                }
            }

        } catch (e: Exception) {

        }
    }

    override fun apiHandler(
        requestStage: String,
        response: InputStream?,
        apiStorage: ApiStorage?
    ) {
        TODO("Not yet implemented")
    }

    override fun databaseHandler(roomResult: RoomResult) {
        TODO("Not yet implemented")
    }

    /**
     * Appends one toggle per genre to whatever layoutCategories already holds, starting with a
     * horizontal row and opening new rows as needed; a null list adds nothing.
     */
    fun showGenreOptions(resp: ResponseGenre){
        val data = resp.data
        if(data != null) {
            this.categories = data
            var layout = LinearLayout(requireContext(), null)
            layout.orientation = LinearLayout.HORIZONTAL
            layoutCategories.addView(layout)
            for (genre in data) {
                // Each genre gets its own inflated button with its check mark hidden, so every
                // genre starts unticked.
                val viewGenre = layoutInflater.inflate(R.layout.button_genre, null)
                val txtGenre = viewGenre.findViewById<TextView>(R.id.txtGenre)
                txtGenre.text = genre.title
                val imgChecked = viewGenre.findViewById<ImageView>(R.id.imgChecked)
                imgChecked.visibility = View.GONE
                // The check mark's visibility is the ticked state, so a second tap removes the
                // same TextView instance from genres and hides the mark again.
                viewGenre.setOnClickListener {
                    val checkedImage = viewGenre.findViewById<ImageView>(R.id.imgChecked)
                    if(checkedImage.visibility == View.VISIBLE){
                        genres.remove(txtGenre)
                        checkedImage.visibility = View.GONE
                    }else{
                        checkedImage.visibility = View.VISIBLE
                        genres.add(txtGenre)
                    }
                }
                layout.addView(viewGenre)

                // Start a new row when the current one is too wide or already holds five genres
                if(layout.width > layoutCategories.width || layout.childCount >=5){
                    // The check runs after the add, so each row keeps at most four genres: the
                    // fifth moves to a new row as its first child, and the ninth opens a third
                    // row.
                    layout.removeView(viewGenre)
                    layout = LinearLayout(requireContext(), null)
                    layout.addView(viewGenre)
                    layoutCategories.addView(layout)
                }
            }
        }
    }
    override fun toFirstPage() {
        TODO("Not yet implemented")
    }

    override fun toPrevPage() {
        TODO("Not yet implemented")
    }

    override fun toNextPage() {
        TODO("Not yet implemented")
    }

    override fun toLastPage() {
        TODO("Not yet implemented")
    }

    override fun refreshDownloadStatus() {
        TODO("Not yet implemented")
    }

    override fun dialogHandler(option: String) {
        TODO("Not yet implemented")
    }

    override fun runnableHandler(requestStage: String, data: DataRunnable) {
        TODO("Not yet implemented")
    }


    override fun addPage() {
        TODO("Not yet implemented")
    }

    override fun loadMoreData() {
        TODO("Not yet implemented")
    }

    override fun returnPage() {
        TODO("Not yet implemented")
    }

    companion object {
        /**
         * Factory with no arguments; the form's data comes from preferences, config and the genre
         * request.
         */
        fun newInstance() =
            SearchFragment()
    }
}
