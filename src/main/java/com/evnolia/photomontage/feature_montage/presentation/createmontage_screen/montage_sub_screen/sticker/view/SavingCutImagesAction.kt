/*
 * Reports the view model's savingCutImages flag to onImageAdded each time it is invoked.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view

import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.CutViewModel

class SavingCutImagesAction(
    private val onImageAdded: (Boolean) -> Unit,
    private val cutViewModel: CutViewModel
) : () -> Unit {

    override fun invoke() {
        // cutFilesState is read at call time, so the callback gets the current flag, not the value
        // from construction.
        onImageAdded(
            (
                cutViewModel.cutFilesState.value
            ).savingCutImages
        )
    }

}
