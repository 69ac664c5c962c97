/*
 * Closes the discard dialog by writing Pair(false, false) into its shared state, and can be passed
 * wherever a () -> Unit callback is expected.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views

import androidx.compose.runtime.MutableState

internal class CloseDiscardDialog(
    private val openDialog: MutableState<Pair<Boolean, Boolean>>
) : () -> Unit {
    override fun invoke() {
        openDialog.value = Pair(false, false)
    }
}
