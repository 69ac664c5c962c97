/*
 * Adapts CutViewModel to a no-argument callback, where each call forwards to resetCuttedImageUri
 * on the view model given at construction.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view

import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.CutViewModel

class ResetCuttedImageUriAction(
    private val cutViewModel: CutViewModel
): () -> Unit {

    override fun invoke() {
        cutViewModel.resetCuttedImageUri()
    }
    
}
