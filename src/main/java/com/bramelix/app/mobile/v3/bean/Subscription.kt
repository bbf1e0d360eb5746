/*
 * Holds a name, two time values kept as strings, and a Features list.
 */
package com.bramelix.app.mobile.v3.bean

import com.bramelix.app.mobile.v3.enums.Features

class Subscription (var name:String, var ttrxtime: String, var expiry_time: String?, var featuers:List<Features>)
{}
