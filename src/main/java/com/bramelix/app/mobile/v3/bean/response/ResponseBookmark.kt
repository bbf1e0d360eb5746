/*
 * Reply carrying only the success flag and Status inherited from BaseResponse.
 */
package com.bramelix.app.mobile.v3.bean.response

class ResponseBookmark(success: Boolean, status: Status) : BaseResponse(success, status)
