/*
 * Request carrying a single manga id on top of what BaseRequest holds.
 */
package com.bramelix.app.mobile.v3.bean.request

class RequestBookmark(var manga_id: Int) : BaseRequest()
