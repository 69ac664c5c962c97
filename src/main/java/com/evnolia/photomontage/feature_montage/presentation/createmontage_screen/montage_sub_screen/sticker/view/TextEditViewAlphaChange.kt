/*
 * Turns a float value into an alpha change on the selected sticker, usable anywhere a (Float) ->
 * Unit callback is expected.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view

import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel

internal class TextEditViewAlphaChange(
    private val viewModel: CreateMontageViewModel,
    private val selectedSticker: WorkOpModel
) :
    (Float) -> Unit {
    override fun invoke(onValueChange: Float) {
        selectedSticker.adjustProps.changeAlpha(onValueChange)
        // Runs after the change, so the view model receives the sticker already holding the new
        // alpha.
        viewModel.updateCurrentState(selectedSticker)
    }
}
