/*
 * BaseRequest wrapping a list of MangaPageHistory entries in one data field.
 */
package com.bramelix.app.mobile.v3.bean.request

import com.bramelix.app.mobile.v3.bean.MangaPageHistory

class RequestMangaPageHistory(var data: List<MangaPageHistory>) : BaseRequest() {
}
