package com.zalvovan.uiview

/** UIView.show codes of the notice views. */
object Notice {
    const val INTRO = 10001
    const val INGAME = 10002
}
