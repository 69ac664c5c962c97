/*
 * Closes the dialog by resetting its open-dialog state to Pair(false, false), and serves as a ()
 * -> Unit callback.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views

import androidx.compose.runtime.MutableState

internal class CloseOpenDialog(
    private val openDialog: MutableState<Pair<Boolean, Boolean>>
) : () -> Unit {
    override fun invoke() {
        openDialog.value = Pair(false, false)
    }
}
