/*
 * Callable that passes a prospective value unchanged into the selected sticker's shadow properties
 * and then reports the sticker to the view model.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view

import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel

class ShadowProspectiveUpdate(
    private val viewModel: CreateMontageViewModel,
    private val selectedSticker: WorkOpModel
) : (Float) -> Unit {
    override fun invoke(newProspective: Float) {
        val shadowProps = selectedSticker.shadowProps
        // Unlike the angle callback, no 180 offset is applied here.
        shadowProps.changeShadowProspective(newProspective)
        viewModel.updateCurrentState(selectedSticker)
    }
}
