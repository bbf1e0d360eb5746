/*
 * Holds a status code and a message, either of which may be null.
 */
package com.bramelix.app.mobile.v3.bean.response

class Status(var code: String?, var message: String?)
