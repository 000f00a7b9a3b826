package com.zalvovan.uiview

/** UIView.show code of this view. */
object TermsOfService {
    const val TERMS_OF_SERVICE = 10501
}
