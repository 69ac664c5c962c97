/*
 * Callable that passes a new opacity value to the selected sticker's shadow properties through
 * changeShadow and then reports the sticker to the view model.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view

import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel

class ShadowChangeUpdate(
    private val viewModel: CreateMontageViewModel,
    private val selectedSticker: WorkOpModel
) : (Float) -> Unit {
    override fun invoke(newOpacity: Float) {
        val shadowProps = selectedSticker.shadowProps
        shadowProps.changeShadow(newOpacity)
        // Called after the shadow change so the reported sticker is current.
        viewModel.updateCurrentState(selectedSticker)
    }
}
