/*
 * Reply carrying a Maintenance object in data, alongside BaseResponse's success flag and Status.
 */
package com.bramelix.app.mobile.v3.bean.response

import com.bramelix.app.mobile.v3.bean.Maintenance

class ResponseMaintenance(
    success: Boolean, status: Status, var data: Maintenance
) : BaseResponse(success, status)
