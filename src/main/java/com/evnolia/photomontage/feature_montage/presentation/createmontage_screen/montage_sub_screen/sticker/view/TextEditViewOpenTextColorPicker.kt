/*
 * Writes COLOR into the shared picker state, which recomposes any composable reading that
 * MutableState to show the text color choice.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view

import androidx.compose.runtime.MutableState

internal class TextEditViewOpenTextColorPicker(private val openColorPickerDialog: MutableState<SelectingColor>) :
    () -> Unit {
    override fun invoke() {
        openColorPickerDialog.value = SelectingColor.COLOR
    }
}
