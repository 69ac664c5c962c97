/*
 * Callable that applies a new horizontal background padding to the selected sticker's text
 * properties and then pushes that sticker to the view model.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view

import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel

class BackgroundPaddingHUpdate(
    private val viewModel: CreateMontageViewModel,
    private val selectedSticker: WorkOpModel
) : (Float) -> Unit {
    override fun invoke(newPadding: Float) {
        val textProp = selectedSticker.textProps
        textProp.changeBackgroundPaddingH(newPadding)
        // Runs only after the padding is changed, so the view model gets the updated sticker.
        viewModel.updateCurrentState(selectedSticker)
    }
}
