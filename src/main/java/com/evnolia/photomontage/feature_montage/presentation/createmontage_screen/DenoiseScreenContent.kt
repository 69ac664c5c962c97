/*
 * Renders the denoise sub-screen alongside BackHandlerForDraftsDialog. The handler receives the
 * nav controller, the dialog-open flag and the view model, while the screen receives only the view
 * model.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.denoise.DenoiseScreen

class DenoiseScreenContent(
    private val montageNavController: NavHostController,
    private val openDialog: MutableState<Boolean>,
    private val viewModel: CreateMontageViewModel
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // The open-dialog flag is a MutableState owned by the caller, so DismissDialog or
        // DiscardDraftsAndExit can clear the same instance.
        BackHandlerForDraftsDialog(
            montageNavController = montageNavController,
            openDialog = openDialog,
            viewModel = viewModel
        )
        DenoiseScreen(viewModel = viewModel)
    }
}
