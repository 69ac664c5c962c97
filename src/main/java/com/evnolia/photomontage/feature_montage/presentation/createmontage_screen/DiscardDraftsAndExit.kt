/*
 * Closes the drafts dialog, discards the drafts, restores the previous operations on the view
 * model, and finally pops the montage back stack.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

class DiscardDraftsAndExit(
    private val openDialog: MutableState<Boolean>,
    private val viewModel: CreateMontageViewModel,
    private val montageNavController: NavHostController
): () -> Unit {
    override fun invoke() {
        openDialog.value = false
        viewModel.discardDrafts()
        viewModel.restoreOldOperations()
        // Popping comes after both view model calls have returned, so the back stack changes only
        // once drafts are discarded and the old operations are restored.
        montageNavController.popBackStack()
    }
}
