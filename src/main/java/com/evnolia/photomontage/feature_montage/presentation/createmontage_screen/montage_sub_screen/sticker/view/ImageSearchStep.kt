/*
 * Stages of an image-search flow, from NONE through PIXABAY to CUT_IMAGE.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view

enum class ImageSearchStep {
    NONE,
    PIXABAY,
    CHOOSE_CUT_STATE,
    CHOOSE_IMAGE_FOR_CUT,
    CUT_IMAGE
}
