/*
 * Confirms the reset/delete dialog. The first flag of the shared state picks the action: true
 * means reset and false means delete. Both flags are then cleared to close the dialog.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views

import androidx.compose.runtime.MutableState
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.StickerViewModel

internal class ConfirmResetDeleteDialog(
    private val openSelectedResetDeleteDialog: MutableState<Pair<Boolean, Boolean>>,
    private val viewModel: CreateMontageViewModel,
    private val stickerViewModel: StickerViewModel
) : () -> Unit {
    override fun invoke() {
        if (openSelectedResetDeleteDialog.value.first) {
            viewModel.resetSelectedOverlay()
        } else {
            viewModel.deleteSelectedOverlay()
            stickerViewModel.overlayDeleted()
        }
        // The state is cleared only after the branch, because the branch reads its first flag from
        // this same state.
        openSelectedResetDeleteDialog.value = Pair(false, false)
    }
}
