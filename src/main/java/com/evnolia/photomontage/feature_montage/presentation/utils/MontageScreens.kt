/*
 * Lists the editing tools as a sealed set of navigation destinations, each a singleton carrying
 * its route string, so a `when` over MontageScreens can cover every case.
 */
package com.evnolia.photomontage.feature_montage.presentation.utils

sealed class MontageScreens(val route: String) {
    object Base: MontageScreens("base_montage")
    object Bubble: MontageScreens("bubble_montage")
    object Crop: MontageScreens("crop_montage")
    object Denoise: MontageScreens("denoise_montage")
    object Enhance: MontageScreens("enhance_montage")
    object Erase: MontageScreens("erase_montage")
    object Filters: MontageScreens("filters_montage")
    object Sticker: MontageScreens("sticker_montage")
    object Transform: MontageScreens("transform_montage")
}
