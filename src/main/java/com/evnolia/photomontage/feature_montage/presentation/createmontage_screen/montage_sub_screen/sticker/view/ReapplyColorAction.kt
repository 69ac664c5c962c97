/*
 * Callback that sets the selected sticker's text colour to the value it already holds, routing it
 * through changeColor again, then passes the sticker to viewModel.updateCurrentState.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view

import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel

internal class ReapplyColorAction(
    private val viewModel: CreateMontageViewModel,
    private val selectedSticker: WorkOpModel
) : () -> Unit {
    override fun invoke() {
        selectedSticker.textProps.changeColor(selectedSticker.textProps.color)
        viewModel.updateCurrentState(selectedSticker)
    }
}
