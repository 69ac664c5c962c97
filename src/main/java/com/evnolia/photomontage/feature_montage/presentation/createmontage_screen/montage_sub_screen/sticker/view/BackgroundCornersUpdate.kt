/*
 * Callable object that writes a new background corner value into the selected sticker's text
 * properties and then reports that sticker to the view model.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view

import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel

class BackgroundCornersUpdate(
    private val viewModel: CreateMontageViewModel,
    private val selectedSticker: WorkOpModel
) : (Float) -> Unit {
    override fun invoke(newCorners: Float) {
        val textProp = selectedSticker.textProps
        textProp.changeBackgroundCorners(newCorners)
        // Called after the change so the view model is handed the edited sticker.
        viewModel.updateCurrentState(selectedSticker)
    }
}
