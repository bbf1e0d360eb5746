/*
 * Pairs an id with a title, both non-null strings.
 */
package com.bramelix.app.mobile.v3.bean.response

class Entry(var id: String, var title: String)
