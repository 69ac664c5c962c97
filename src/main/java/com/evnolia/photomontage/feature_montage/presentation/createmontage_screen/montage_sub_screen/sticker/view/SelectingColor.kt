/*
 * Which colour is being chosen: none, colour, background or stroke.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view

enum class SelectingColor {
    NONE,
    COLOR,
    BACKGROUND,
    STROKE
}
