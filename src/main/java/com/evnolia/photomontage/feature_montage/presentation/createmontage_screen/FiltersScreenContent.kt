/*
 * Renders the filters sub-screen alongside BackHandlerForDraftsDialog. The handler receives the
 * nav controller, the dialog-open flag and the view model, while FiltersScreen receives only the
 * view model, and invoke ignores its scope and entry.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.filters.FiltersScreen

class FiltersScreenContent(
    private val montageNavController: NavHostController,
    private val openDialog: MutableState<Boolean>,
    private val viewModel: CreateMontageViewModel
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        // The handler is emitted before the screen on every recomposition, and
        // DenoiseScreenContent uses the same wiring and order.
        BackHandlerForDraftsDialog(
            montageNavController = montageNavController,
            openDialog = openDialog,
            viewModel = viewModel
        )
        FiltersScreen(viewModel = viewModel)
    }
}
