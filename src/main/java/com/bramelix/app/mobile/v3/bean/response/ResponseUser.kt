/*
 * Reply holding only the success flag and Status that BaseResponse defines.
 */
package com.bramelix.app.mobile.v3.bean.response

class ResponseUser(success: Boolean, status: Status) : BaseResponse(success, status)
