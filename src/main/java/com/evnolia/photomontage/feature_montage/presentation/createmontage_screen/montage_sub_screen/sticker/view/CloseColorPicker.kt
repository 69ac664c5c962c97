/*
 * Callback that closes the colour picker by clearing the view model's picker flag and resetting
 * the shared dialog target.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view

import androidx.compose.runtime.MutableState
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel

internal class CloseColorPicker(
    private val viewModel: CreateMontageViewModel,
    private val openColorPickerDialog: MutableState<SelectingColor>
) : () -> Unit {
    override fun invoke() {
        viewModel.showingColorPicker(false)
        // NONE is the value ApplyPickedColor treats as plain text colour.
        openColorPickerDialog.value = SelectingColor.NONE
    }
}
