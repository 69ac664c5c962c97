/*
 * Callable that writes a new shadow distance into the selected sticker's shadow properties, then
 * hands the edited sticker to the view model.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view

import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel

class ShadowDistanceUpdate(
    private val viewModel: CreateMontageViewModel,
    private val selectedSticker: WorkOpModel
) : (Float) -> Unit {
    override fun invoke(newDistance: Float) {
        val shadowProps = selectedSticker.shadowProps
        shadowProps.changeShadowDistance(newDistance)
        // Follows the change so the view model is handed the updated sticker.
        viewModel.updateCurrentState(selectedSticker)
    }
}
