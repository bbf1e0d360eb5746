package com.bramelix.app.mobile.v3.bean.request

/**
 * BaseRequest with no fields, so its type alone tells requests apart.
 */
class RequestTopManga(): BaseRequest() {
}
