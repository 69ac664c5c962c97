/*
 * Callback that takes a float, stores it as the selected sticker's Z rotation through its adjust
 * properties, and then passes the sticker to viewModel.updateCurrentState.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view

import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel

internal class ApplyZRotation(private val viewModel: CreateMontageViewModel, private val selectedSticker: WorkOpModel) :
    (Float) -> Unit {
    override fun invoke(f: Float) {
        selectedSticker.adjustProps.changeZRotation(f)
        viewModel.updateCurrentState(selectedSticker)
    }
}
