/*
 * Callable with no arguments that toggles the selected sticker's background rectangle visibility
 * and then reports the edited sticker to the view model.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view

import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel

class BackgroundRectToggle(
    private val viewModel: CreateMontageViewModel,
    private val selectedSticker: WorkOpModel
) : () -> Unit {
    override fun invoke() {
        val textProp = selectedSticker.textProps
        textProp.toggleBackgroundRectVisibility()
        // Sent after the toggle so the view model sees the new visibility.
        viewModel.updateCurrentState(selectedSticker)
    }
}
