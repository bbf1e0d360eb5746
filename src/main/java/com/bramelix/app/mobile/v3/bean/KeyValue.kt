/*
 * Pairs a required string key with a value that may be null.
 */
package com.bramelix.app.mobile.v3.bean

class KeyValue(var key: String, var value: String?)
