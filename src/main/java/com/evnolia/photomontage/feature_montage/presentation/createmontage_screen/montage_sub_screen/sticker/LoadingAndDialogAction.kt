/*
 * A boolean callback that always turns loading off on the view model and, only when given true,
 * opens the selection dialog with an empty string.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker

import androidx.compose.runtime.MutableState

import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel

internal class LoadingAndDialogAction(
    private val viewModel: CreateMontageViewModel,
    private val openDialogForSelection: MutableState<Pair<Boolean, String>>
) : Function1<Boolean, Unit> {

    override fun invoke(showDialog: Boolean) {
        viewModel.showLoading(false)
        // With false, the dialog state is left as it was.
        if (showDialog) {
            openDialogForSelection.value = Pair(true, "")
        }
    }
}
