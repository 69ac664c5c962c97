/*
 * Saves the rendered view as the new base image on the IO dispatcher, then pops the montage back
 * stack and gives a long-press haptic pulse.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.base

import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.navigation.NavHostController

import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views.AbstractRenderingView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun finishExtraEdits(
    montageNavController: NavHostController,
    haptic: HapticFeedback,
    view: AbstractRenderingView,
    viewModel: CreateMontageViewModel
) {
    withContext(Dispatchers.IO) {
        saveExtraEditsBitmap(view, viewModel)
    }
    // Navigation waits until withContext returns, so the screen stays until saving ends, including
    // when no bitmap was produced.
    montageNavController.popBackStack()
    haptic.performHapticFeedback(HapticFeedbackType.LongPress)
}
