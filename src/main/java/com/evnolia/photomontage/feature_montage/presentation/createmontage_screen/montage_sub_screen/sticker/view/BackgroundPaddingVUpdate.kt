/*
 * Float callback that sets the vertical background padding on the selected sticker's text
 * properties and then reports the same sticker to the view model.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view

import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel

class BackgroundPaddingVUpdate(
    private val viewModel: CreateMontageViewModel,
    private val selectedSticker: WorkOpModel
) : (Float) -> Unit {
    override fun invoke(newPadding: Float) {
        val textProp = selectedSticker.textProps
        textProp.changeBackgroundPaddingV(newPadding)
        // Follows the padding change so the state update carries the new vertical value.
        viewModel.updateCurrentState(selectedSticker)
    }
}
