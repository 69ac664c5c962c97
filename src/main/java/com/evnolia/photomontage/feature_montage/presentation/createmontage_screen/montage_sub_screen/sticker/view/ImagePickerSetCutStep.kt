/*
 * Callback that switches the image search flow to the cut-image step whenever it is invoked; the
 * work-op model passed in is not read.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view

import androidx.compose.runtime.MutableState

import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel

class ImagePickerSetCutStep(private val step: MutableState<ImageSearchStep>) :
    (WorkOpModel?) -> Unit {
    override operator fun invoke(p1: WorkOpModel?) {
        step.value = ImageSearchStep.CUT_IMAGE
    }
}
