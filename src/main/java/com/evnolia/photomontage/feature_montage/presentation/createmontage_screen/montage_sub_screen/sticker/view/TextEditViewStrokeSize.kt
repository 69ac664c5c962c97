/*
 * Applies a float value as the selected sticker's stroke size, first swapping one exact border
 * color string for black, then passes the sticker to the view model.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view

import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel

internal class TextEditViewStrokeSize(
    private val viewModel: CreateMontageViewModel,
    private val selectedSticker: WorkOpModel
) :
    (Float) -> Unit {
    override fun invoke(onValueChange: Float) {
        // a transparent stroke would stay invisible, so fall back to black
        if (selectedSticker.textProps.textBorderColor == "#00FFFFFF") {
            // Only an exact, case-sensitive match of that string triggers this; every other border
            // color is kept as it is.
            selectedSticker.textProps.changeTextStrokeColor("#000000")
        }
        selectedSticker.textProps.changeTextStrokeSize(onValueChange)
        viewModel.updateCurrentState(selectedSticker)
    }
}
