/*
 * Turns a Boolean visibility callback into calls to CreateMontageViewModel.showLoading, passing
 * the value through unchanged.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view

import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel

class ShowLoadingHandler(
    private val viewModel: CreateMontageViewModel
): (Boolean) -> Unit {

    override operator fun invoke(visibility: Boolean) {
        viewModel.showLoading(visibility)
    }
    
}
