/*
 * Discards pending drafts and leaves the screen in a fixed order: it closes the dialog, drops the
 * drafts, restores the earlier operations and pops one back-stack entry.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel

internal class DiscardDraftsAndGoBack(
    private val openDialog: MutableState<Pair<Boolean, Boolean>>,
    private val viewModel: CreateMontageViewModel,
    private val montageNavController: NavHostController
) : () -> Unit {
    override fun invoke() {
        openDialog.value = Pair(false, false)
        viewModel.discardDrafts()
        viewModel.restoreOldOperations()
        montageNavController.popBackStack()
    }
}
