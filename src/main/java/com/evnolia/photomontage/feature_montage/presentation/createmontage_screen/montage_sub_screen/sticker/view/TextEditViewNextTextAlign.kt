/*
 * Each call steps the selected sticker's text alignment to the next option, then passes the
 * changed sticker to the view model; it takes no argument, fitting any () -> Unit slot.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view

import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel

internal class TextEditViewNextTextAlign(
    private val viewModel: CreateMontageViewModel,
    private val selectedSticker: WorkOpModel
) :
    () -> Unit {
    override fun invoke() {
        selectedSticker.textProps.changeTextAlignToNext()
        viewModel.updateCurrentState(selectedSticker)
    }
}
