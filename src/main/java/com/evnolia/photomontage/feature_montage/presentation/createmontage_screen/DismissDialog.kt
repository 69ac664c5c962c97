/*
 * Closes the dialog by setting the shared open flag to false and leaves drafts and navigation
 * untouched.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen

import androidx.compose.runtime.MutableState

class DismissDialog(
    private val openDialog: MutableState<Boolean>
): () -> Unit {
    override fun invoke() {
        openDialog.value = false
    }
}
