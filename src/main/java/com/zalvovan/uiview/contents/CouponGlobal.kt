/*
 * Coupon's host and contents code 2; its floating back button defaults on.
 */
package com.zalvovan.uiview.contents

import com.zalvovan.uiview.WebViewConfig

internal object CouponGlobal : KitGlobal("coupon", 2)

internal object CouponDefaultConfig : WebViewConfig.DefaultConfig(mapOf("couponFloatingBackButton" to true))
