/*
 * Forwards each StickerViewUiConfig it receives to CutViewModel.updateBaseViewConfig, so code that
 * accepts a (StickerViewUiConfig) -> Unit can update the view model without holding a reference to
 * it.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view

import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.CutViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.StickerViewUiConfig

class UpdateBaseViewConfigHandler(
    private val cutImageViewModel: CutViewModel
): (StickerViewUiConfig) -> Unit {
    override operator fun invoke(baseViewConfig: StickerViewUiConfig) {
        cutImageViewModel.updateBaseViewConfig(baseViewConfig)
    }
}
