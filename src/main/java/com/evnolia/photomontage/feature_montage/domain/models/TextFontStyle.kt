/*
 * Maps each text style choice to its Typeface style constant.
 */
package com.evnolia.photomontage.feature_montage.domain.models

import android.graphics.Typeface

enum class TextFontStyle(val typefaceStyle: Int) {
    NORMAL(Typeface.NORMAL),
    BOLD(Typeface.BOLD),
    ITALIC(Typeface.ITALIC)
}
