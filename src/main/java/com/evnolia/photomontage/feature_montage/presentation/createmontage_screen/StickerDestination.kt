/*
 * Shows the sticker sub-screen as a navigation destination. Each time it is composed, it first
 * adds the drafts-dialog back handler and then draws the screen from the shared montage view model
 * and a sticker view model.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.StickerScreen
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.StickerViewModel

internal class StickerDestination(
    private val montageNavController: NavHostController,
    private val openDialog: MutableState<Boolean>,
    private val viewModel: CreateMontageViewModel,
    private val stickerViewModel: StickerViewModel
) {

    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Scope and entry are not read, so what is shown depends only on the state passed to the
        // constructor.
        BackHandlerForDraftsDialog(montageNavController, openDialog, viewModel)
        // Both view models come from the constructor; none is created here.
        StickerScreen(viewModel, stickerViewModel)
    }

}
