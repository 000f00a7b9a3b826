package com.zalvovan.uiview

/** UIView.show code of this view. */
object GameReview {
    const val GAME_REVIEW = 10301
}
