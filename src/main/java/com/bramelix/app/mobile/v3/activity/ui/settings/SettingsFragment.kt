/*
 * Shows the local settings screen and writes each change back to the settings preferences.
 * initComponent binds three switches and a theme spinner and fills them from loadConfig(). It
 * attaches change listeners only when the session preferences hold a user subscription; otherwise
 * it disables the switches. Each listener calls storeLocalConfig, which saves the whole config
 * from the current widget state through ConfigLoader and keeps the stored storage path.
 * SettingsViewModel is fetched in onActivityCreated but holds nothing the screen uses.
 */
package com.bramelix.app.mobile.v3.activity.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.Switch
import androidx.lifecycle.ViewModelProvider
import com.bramelix.app.mobile.v3.R
import com.bramelix.app.mobile.v3.activity.ui.BaseFragment
import com.bramelix.app.mobile.v3.bean.ApiStorage
import com.bramelix.app.mobile.v3.bean.DataRunnable
import com.bramelix.app.mobile.v3.bean.RoomResult
import com.bramelix.app.mobile.v3.enums.Theme
import com.bramelix.app.mobile.v3.util.ConfigLoader
import com.bramelix.app.mobile.v3.util.Constant
import com.bramelix.app.mobile.v3.util.EnumUtil
import com.bramelix.app.mobile.v3.util.SessionLoader
import java.io.InputStream

class SettingsFragment : BaseFragment() {

    companion object {
        fun newInstance() = SettingsFragment()
    }

    private lateinit var viewModel: SettingsViewModel

    private lateinit var switchAdult : Switch
    private lateinit var switchAds : Switch
    private lateinit var switchAutoDownload : Switch
    private lateinit var spinnerTheme : Spinner

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_settings, container, false)

        // Exceptions from initComponent are caught and dropped, so the view is returned even if
        // binding or config loading fails partway.
        try{
            initComponent(view)
        }catch (e: Exception){

        }

        return view
    }

    fun initComponent(view: View){
        switchAdult = view.findViewById(R.id.switchAdultFilter)
        switchAds = view.findViewById(R.id.switchAds)
        switchAutoDownload = view.findViewById(R.id.switchAutoDownload)
        spinnerTheme = view.findViewById(R.id.spinnerTheme)

        //Load local data
        val localConfig = loadConfig()
        // The ads switch shows disableAds, so a checked switchAds means ads are disabled.
        switchAds.isChecked = localConfig.disableAds
        switchAdult.isChecked = localConfig.adultFilter
        switchAutoDownload.isChecked = localConfig.autoDownload

        //set adapter
        val list = ArrayList<String>()
        // The spinner gets one entry per Theme constant in declaration order, so a spinner
        // position equals that constant's ordinal. Both setSelection below and the Theme.values()
        // lookup in storeLocalConfig rely on this.
        for (theme in Theme.values()) {
            list.add(theme.name)
        }
        val adapter = ArrayAdapter<String>(requireContext(), androidx.transition.R.layout.support_simple_spinner_dropdown_item, list)
        spinnerTheme.adapter = adapter
        // A stored theme name is mapped back through EnumUtil. If no name is stored, or the lookup
        // returns null, the spinner falls back to AUTO's position.
        val configTheme : Theme? = if(localConfig.theme != null) EnumUtil.getThemeByName(localConfig.theme!!) else null
        if(configTheme != null){
            spinnerTheme.setSelection(configTheme.ordinal)
        }else{
            spinnerTheme.setSelection(Theme.AUTO.ordinal)
        }


        //Set listener key user subscription valid only
        if(SessionLoader.retrieveUserSubscription(requireActivity().getSharedPreferences(Constant.PREF_SESSION, Constant.PREF_MODE)) != null){
            // The switch listeners are added only after the switches' initial checked states are
            // set, so loading values into them does not save anything.
            switchAds.setOnCheckedChangeListener { buttonView, isChecked -> storeLocalConfig() }
            switchAdult.setOnCheckedChangeListener { buttonView, isChecked -> storeLocalConfig() }
            switchAutoDownload.setOnCheckedChangeListener { buttonView, isChecked -> storeLocalConfig() }
            // Each selection the spinner reports saves the full config; onNothingSelected does
            // nothing.
            spinnerTheme.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
                override fun onItemSelected(adapterView: AdapterView<*>?, view: View?,
                                            position: Int, id: Long) {
                    storeLocalConfig()
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
        }else{
            // Without a subscription only the switches are disabled. The theme spinner stays
            // enabled but has no listener, so a theme picked there is not saved.
            switchAds.isEnabled = false
            switchAdult.isEnabled = false
            switchAutoDownload.isEnabled = false
        }

    }

    /**
     * Saves all four widget values at once rather than only the one that changed. The storage path
     * is read again from loadConfig() so that it is kept, and an empty string is passed when none
     * is stored.
     */
    fun storeLocalConfig(){
        val sharedPreferencesSettings = requireActivity().getSharedPreferences(Constant.PREF_SETTINGS, Constant.PREF_MODE)
        // Arguments go in the order adult filter, ads, auto-download, theme name, storage path,
        // which is not the order the switch fields are declared in.
        ConfigLoader(sharedPreferencesSettings, null, requireContext(), null).storeLocalConfig(
            switchAdult.isChecked,
            switchAds.isChecked,
            switchAutoDownload.isChecked,
            Theme.values()[spinnerTheme.selectedItemPosition].name,
            loadConfig().storagePath ?: "")
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to this fragment, so the same SettingsViewModel survives configuration changes
        // while the fragment exists.
        viewModel = ViewModelProvider(this).get(SettingsViewModel::class.java)

    }

    override fun databaseHandler(roomResult: RoomResult) {
        TODO("Not yet implemented")
    }

    override fun apiHandler(requestStage: String, response: String?, apiStorage: ApiStorage?) {
        TODO("Not yet implemented")
    }

    override fun apiHandler(requestStage: String, response: InputStream?, apiStorage: ApiStorage?) {
        TODO("Not yet implemented")
    }

    override fun runnableHandler(requestStage: String, data: DataRunnable) {
        TODO("Not yet implemented")
    }

    override fun dialogHandler(option: String) {
        TODO("Not yet implemented")
    }

    override fun refreshDownloadStatus() {
        TODO("Not yet implemented")
    }

    override fun toFirstPage() {
        TODO("Not yet implemented")
    }

    override fun returnPage() {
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

    override fun addPage() {
        TODO("Not yet implemented")
    }

    override fun loadMoreData() {
        TODO("Not yet implemented")
    }

}
