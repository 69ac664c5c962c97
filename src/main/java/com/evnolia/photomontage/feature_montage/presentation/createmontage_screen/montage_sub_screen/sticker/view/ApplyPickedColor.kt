/*
 * Colour-picker callback that sends the picked colour's hex code to one of three text properties
 * of the selected sticker, chosen by the shared dialog target, then passes the sticker to the view
 * model.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view

import androidx.compose.runtime.MutableState
import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel
import com.github.skydoves.colorpicker.compose.ColorEnvelope

internal class ApplyPickedColor(
    private val viewModel: CreateMontageViewModel,
    private val selectedSticker: WorkOpModel,
    private val openColorPickerDialog: MutableState<SelectingColor>
) : (ColorEnvelope) -> Unit {
    override fun invoke(colorEnvelope: ColorEnvelope) {
        // BACKGROUND and STROKE have their own setters; any other value, NONE included, falls
        // through to the plain text colour.
        when(openColorPickerDialog.value) {
            SelectingColor.BACKGROUND -> selectedSticker.textProps.changeBackgroundRectColor(colorEnvelope.hexCode)
            SelectingColor.STROKE -> selectedSticker.textProps.changeTextStrokeColor(colorEnvelope.hexCode)
            else -> selectedSticker.textProps.changeColor(colorEnvelope.hexCode)
        }
        viewModel.updateCurrentState(selectedSticker)
    }
}
