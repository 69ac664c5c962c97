/*
 * String callback that forwards each new typed text straight to the view model's setNewTypedText,
 * without touching any sticker.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view

import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel

class TypedTextUpdate(
    private val viewModel: CreateMontageViewModel
) : (String) -> Unit {
    override fun invoke(newTxt: String) {
        viewModel.setNewTypedText(newTxt)
    }

}
