package com.zalvovan.uiview

/** UIView.show code of this view. */
object CustomerSupport {
    const val HOME = 10201
}
