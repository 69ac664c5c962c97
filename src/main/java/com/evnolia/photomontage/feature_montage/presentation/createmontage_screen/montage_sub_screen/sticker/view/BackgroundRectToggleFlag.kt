/*
 * Boolean callback form of the background rectangle toggle: it changes visibility on the selected
 * sticker's text properties and reports that sticker to the view model.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view

import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel

class BackgroundRectToggleFlag(
    private val viewModel: CreateMontageViewModel,
    private val selectedSticker: WorkOpModel
) : (Boolean) -> Unit {
    override fun invoke(newValue: Boolean) {
        val textProp = selectedSticker.textProps
        textProp.toggleBackgroundRectVisibility()
        // Reported after the toggle so the state reflects the new visibility.
        viewModel.updateCurrentState(selectedSticker)
    }
}
