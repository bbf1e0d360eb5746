package com.bramelix.app.mobile.v3.bean

import java.math.BigDecimal

/**
 * The promo fields, discount and original_price are nullable. features is declared non-null.
 */
class Premium(
        var id: Int, var name: String, var duration: Int, var price: BigDecimal, var remarks: String,
        var promo_id: Int?, var promo_title: String?,
        var discount: BigDecimal?, var original_price: BigDecimal?,
        var features: List<Feature>,
        var attachment_picture: MangaCover?
)
