package com.zalvovan.uiview

/** UIView.show code of this view. */
object Coupon {
    const val COUPON = 10101
}
