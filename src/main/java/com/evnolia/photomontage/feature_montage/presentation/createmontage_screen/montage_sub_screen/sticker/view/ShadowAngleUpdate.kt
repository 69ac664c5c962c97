/*
 * Callable that maps a new angle onto the selected sticker's shadow prospective value and then
 * reports the sticker to the view model.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view

import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel

class ShadowAngleUpdate(
    private val viewModel: CreateMontageViewModel,
    private val selectedSticker: WorkOpModel
) : (Float) -> Unit {
    override fun invoke(newAngle: Float) {
        val shadowProps = selectedSticker.shadowProps
        // The angle is shifted down by 180, so 0 becomes -180 and 270 becomes 90.
        shadowProps.changeShadowProspective(newAngle - 180f)
        viewModel.updateCurrentState(selectedSticker)
    }
}
