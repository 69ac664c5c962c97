/*
 * Callback that sets the image search step to CUT_IMAGE on every call; the nullable work-op model
 * argument is never read.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view

import androidx.compose.runtime.MutableState

import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel

class SetCutImageStep(private val step: MutableState<ImageSearchStep>) :
    (WorkOpModel?) -> Unit {
    override operator fun invoke(p1: WorkOpModel?) {
        step.value = ImageSearchStep.CUT_IMAGE
    }
}
