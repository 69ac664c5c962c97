/*
 * Applies a float value as the selected sticker's line spacing, then passes that same sticker to
 * the view model, in that order so the view model sees the new spacing.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view

import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel

internal class TextEditViewLineSpacing(
    private val viewModel: CreateMontageViewModel,
    private val selectedSticker: WorkOpModel
) :
    (Float) -> Unit {
    override fun invoke(onValueChange: Float) {
        selectedSticker.textProps.changeLineSpacing(onValueChange)
        viewModel.updateCurrentState(selectedSticker)
    }
}
