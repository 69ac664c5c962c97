/*
 * Lists four feature kinds as plain constants without fields.
 */
package com.evnolia.photomontage.feature_montage.presentation.main_screen

enum class RequiringProFeature {
    EXPORT_QUALITY,
    ERASE,
    NOISE,
    IMAGE_BOOST
}
