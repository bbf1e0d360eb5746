package com.bramelix.app.mobile.v3.bean.response

open class BaseResponse {
    /**
     * A bare instance counts as successful and carries no status.
     */
    constructor(){
        this.success = true
        this.status = null
    }

    /**
     * Subclasses pass a non-null Status; errors the app builds itself pass null.
     */
    constructor(success: Boolean, status: Status?) {
        this.success = success
        this.status = status
    }

    var success: Boolean
    var status: Status?
}
