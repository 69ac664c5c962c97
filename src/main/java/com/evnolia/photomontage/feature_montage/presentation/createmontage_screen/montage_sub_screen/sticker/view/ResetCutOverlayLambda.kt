/*
 * Resets the cutting flow from a coroutine. The step returns to NONE immediately, then after 400
 * ms the cut view model is reset and the cutting overlays are removed.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view

import androidx.compose.runtime.MutableState
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.CutViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class ResetCutOverlayLambda(
    private val step: MutableState<ImageSearchStep>,
    private val cutViewModel: CutViewModel,
    private val viewModel: CreateMontageViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        step.value = ImageSearchStep.NONE
        // Delay is cancellable, so a coroutine cancelled during this wait never runs the two reset
        // calls.
        delay(400L)
        cutViewModel.reset()
        viewModel.removeCuttingOverlays()
    }
}
