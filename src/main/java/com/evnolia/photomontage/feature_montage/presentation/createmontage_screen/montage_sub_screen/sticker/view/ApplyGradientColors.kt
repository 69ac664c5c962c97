/*
 * A no-argument callback that writes gradient colours onto the selected sticker's text, then hands
 * the sticker to the view model.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view

import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel

internal class ApplyGradientColors(
    private val viewModel: CreateMontageViewModel,
    private val selectedSticker: WorkOpModel,
    private val item: List<String>
) : () -> Unit {
    override fun invoke() {
        selectedSticker.textProps.changeGradientColors(item)
        // Runs after the change, so the view model receives the already updated sticker.
        viewModel.updateCurrentState(selectedSticker)
    }
}
