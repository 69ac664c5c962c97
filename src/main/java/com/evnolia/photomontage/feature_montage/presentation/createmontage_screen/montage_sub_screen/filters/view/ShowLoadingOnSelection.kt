/*
 * A callback run when a selection finishes. It always hides loading, and only a true result sets
 * the selection dialog state.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.filters.view

import androidx.compose.runtime.MutableState

import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel

internal class ShowLoadingOnSelection(
    private val viewModel: CreateMontageViewModel,
    private val openDialogForSelection: MutableState<Pair<Boolean, String>>
) : (Boolean) -> Unit {
    override fun invoke(selected: Boolean) {
        viewModel.showLoading(false)
        if (selected) {
            // Sets the pair to (true, ""); a false result leaves the previous value untouched.
            openDialogForSelection.value =
                Pair(true, "")
        }
    }
}
