/*
 * Wraps hiding the sheet as a plain () -> Unit. Each call launches the hide in the given scope and
 * returns before the sheet has finished hiding.
 */
package com.evnolia.photomontage.feature_montage.presentation

import androidx.compose.material.ModalBottomSheetState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SheetHideLauncher(private val coroutineScope: CoroutineScope, private val modalSheetState: ModalBottomSheetState) : () -> Unit {

    override fun invoke() {
        coroutineScope.launch {
            modalSheetState.hide()
        }
    }
}
