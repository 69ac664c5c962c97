/*
 * Wraps the view model's base-view config update as a plain function value, so a caller expecting
 * (StickerViewUiConfig) -> Unit can push each updated config into the view model.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.base

import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.StickerViewUiConfig

internal class BaseViewConfigUpdater(private val viewModel: CreateMontageViewModel) :
    (StickerViewUiConfig) -> Unit {
    override fun invoke(updatedConfig: StickerViewUiConfig) {
        viewModel.updateBaseViewConfig(updatedConfig)
    }
}
