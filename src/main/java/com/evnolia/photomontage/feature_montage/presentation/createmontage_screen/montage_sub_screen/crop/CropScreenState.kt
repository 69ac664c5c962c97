/*
 * Immutable UI state for the crop sub-screen; CropViewModel swaps in copies, and sets the flip and
 * savingFinal flags true only briefly before clearing them.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.crop

import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.crop.models.CropRatioModel

data class CropScreenState(
    val croppingRatio : CropRatioModel = CropRatioModel.CUSTOM,
    val forceViewToInvalidate : Boolean = false,
    val toggleFlippedH : Boolean = false,
    val toggleFlippedV : Boolean = false,
    val angle : Float = 0f,
    val extraAngle : Int = 0,
    val savingFinal : Boolean = false
)
