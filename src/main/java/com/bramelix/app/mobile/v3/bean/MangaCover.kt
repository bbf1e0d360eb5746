/*
 * Describes a stored image file; content and page links are optional.
 */
package com.bramelix.app.mobile.v3.bean

class MangaCover(var filename: String, var extension: String, var content: String?, var page_number: Int?, var page_id: Int?)
