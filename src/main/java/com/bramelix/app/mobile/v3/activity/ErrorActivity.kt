/*
 * Shows an error screen whose only action is a button that leads back to MainActivity. onCreate
 * sets the layout and then initComponent binds and wires that button, so the button is always set
 * up after the view exists.
 */
package com.bramelix.app.mobile.v3.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Button

import com.bramelix.app.mobile.v3.R
import com.bramelix.app.mobile.v3.bean.ApiStorage
import com.bramelix.app.mobile.v3.bean.DataRunnable
import com.bramelix.app.mobile.v3.bean.RoomResult

import java.io.InputStream

class ErrorActivity : BaseActivity() {

    private lateinit var btnReturn: Button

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

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_error)

        initComponent()
    }

    override fun addPage() {
        TODO("Not yet implemented")
    }

    /**
     * Starting MainActivity and then calling finish removes this error screen from the back stack,
     * so pressing back from MainActivity does not return here.
     */
    fun initComponent() {
        this.btnReturn = findViewById(R.id.btnReturn)
        this.btnReturn.setOnClickListener {
            this.startActivity(Intent(this.applicationContext, MainActivity::class.java))
            this.finish()
        }
    }

    override fun loadMoreData() {
        TODO("Not yet implemented")
    }

    override fun refreshDownloadStatus(stage: String?, message: String?) {
        TODO("Not yet implemented")
    }


}
