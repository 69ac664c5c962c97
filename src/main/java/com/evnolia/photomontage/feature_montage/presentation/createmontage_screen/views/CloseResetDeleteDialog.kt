/*
 * Dismisses the reset/delete dialog without acting, by setting both of its state flags to false.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views

import androidx.compose.runtime.MutableState

internal class CloseResetDeleteDialog(
    private val openSelectedResetDeleteDialog: MutableState<Pair<Boolean, Boolean>>
) : () -> Unit {
    override fun invoke() {
        openSelectedResetDeleteDialog.value = Pair(false, false)
    }
}
