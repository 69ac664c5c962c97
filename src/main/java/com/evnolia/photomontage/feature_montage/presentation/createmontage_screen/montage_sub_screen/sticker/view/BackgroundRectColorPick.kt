/*
 * Makes the selected sticker's background rectangle visible if it is hidden, then opens the color
 * picker in background mode by setting shared Compose state.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view

import androidx.compose.runtime.MutableState

import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel

class BackgroundRectColorPick(
    private val selectedSticker: WorkOpModel,
    private val viewModel: CreateMontageViewModel,
    private val openColorPickerDialog: MutableState<SelectingColor>,
) : () -> Unit {
    override fun invoke() {
        // The toggle runs only when the rectangle is not showing, so an already visible rectangle
        // is left untouched and no state update is sent.
        if (!selectedSticker.textProps.backgroundRectShowing) {
            selectedSticker.textProps.toggleBackgroundRectVisibility()
            viewModel.updateCurrentState(selectedSticker)
        }
        // The dialog is opened on every call, whether or not visibility changed.
        openColorPickerDialog.value = SelectingColor.BACKGROUND
    }
}
