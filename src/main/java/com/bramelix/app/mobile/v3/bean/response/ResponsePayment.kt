/*
 * Reply with no body fields beyond the success flag and Status from BaseResponse.
 */
package com.bramelix.app.mobile.v3.bean.response

class ResponsePayment(success: Boolean, status: Status) :
    BaseResponse(success, status)
