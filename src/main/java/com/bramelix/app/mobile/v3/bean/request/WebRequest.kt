/*
 * Describes a call by url, with an optional body, KeyValue headers and a parameter map; unlike the
 * request beans, it does not extend BaseRequest.
 */
package com.bramelix.app.mobile.v3.bean.request

import com.bramelix.app.mobile.v3.bean.KeyValue

class WebRequest(
    var url:String,
    var requestBody:String?,
    var requestHeaders:List<KeyValue>?,
    var requestParams:Map<String,Any>?
) {
}
