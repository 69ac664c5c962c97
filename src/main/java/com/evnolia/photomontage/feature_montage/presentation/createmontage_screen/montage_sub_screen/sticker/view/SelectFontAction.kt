/*
 * Tap handler for a font entry: it stores the given font file string on the selected sticker's
 * text properties, then passes the sticker to the view model.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view

import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel

internal class SelectFontAction(
    private val viewModel: CreateMontageViewModel,
    private val selectedSticker: WorkOpModel,
    private val fontFile: String
) : () -> Unit {
    override fun invoke() {
        selectedSticker.textProps.changeFont(fontFile)
        viewModel.updateCurrentState(selectedSticker)
    }
}
