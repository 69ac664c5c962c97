/*
 * Callback for an image-selection outcome. It always turns off the view model's loading indicator,
 * and only when add is true does it set the selection dialog state to a pair whose first value is
 * true.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view

import androidx.compose.runtime.MutableState

import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel

class OnImageSelectionResult(
    private val viewModel: CreateMontageViewModel,
    private val openDialogForSelection: MutableState<Pair<Boolean, String>>
) : (Boolean) -> Unit {
    override operator fun invoke(add: Boolean) {
        viewModel.showLoading(false)
        if (add) {
            openDialogForSelection.value = Pair(true, "")
        }
    }

}
