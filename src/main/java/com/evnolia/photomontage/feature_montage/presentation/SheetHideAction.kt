/*
 * A suspending callable that returns only after the bottom sheet has finished hiding.
 */
package com.evnolia.photomontage.feature_montage.presentation

import androidx.compose.material.ModalBottomSheetState

class SheetHideAction(private val modalSheetState: ModalBottomSheetState) {

    suspend operator fun invoke() {
        modalSheetState.hide()
    }
}
