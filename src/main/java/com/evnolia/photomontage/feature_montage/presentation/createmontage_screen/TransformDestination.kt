/*
 * Shows the transform sub-screen as a navigation destination. Each time it is composed, it first
 * adds the drafts-dialog back handler and then draws the screen from the shared montage view
 * model.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.transform.TransformScreen

internal class TransformDestination(
    private val montageNavController: NavHostController,
    private val openDialog: MutableState<Boolean>,
    private val viewModel: CreateMontageViewModel
) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Scope and entry are not read. The handler gets the same controller, dialog flag and view
        // model that this class holds.
        BackHandlerForDraftsDialog(montageNavController, openDialog, viewModel)
        TransformScreen(viewModel)
    }

}
