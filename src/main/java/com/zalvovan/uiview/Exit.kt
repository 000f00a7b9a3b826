package com.zalvovan.uiview

/** UIView.show code of this view. */
object Exit {
    const val EXIT = 10401
}
