/*
 * Clears the shared delete-dialog state, wrapped as a no-argument callback for Compose event
 * handlers.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view

import androidx.compose.runtime.MutableState

internal class ClearDeleteDialogAction(private val deleteCutDialog: MutableState<String>) : () -> Unit {
    override fun invoke() {
        deleteCutDialog.value = ""
    }
}
