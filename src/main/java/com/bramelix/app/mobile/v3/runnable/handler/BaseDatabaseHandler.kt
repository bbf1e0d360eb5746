/*
 * Contract for handlers that receive a stage tag and a RoomResult.
 */
package com.bramelix.app.mobile.v3.runnable.handler

import com.bramelix.app.mobile.v3.bean.RoomResult

abstract class BaseDatabaseHandler(stage: String){
    abstract fun execute(stage: String, result: RoomResult)
}
