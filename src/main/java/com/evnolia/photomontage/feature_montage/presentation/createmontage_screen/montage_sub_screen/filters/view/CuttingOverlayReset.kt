/*
 * Suspending reset for the cutting flow: it clears the filter's cutting selection, waits 400 ms,
 * then resets the cut state and removes the cutting overlays from the montage.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.filters.view

import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.filters.FiltersViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.CutViewModel
import kotlinx.coroutines.delay

internal class CuttingOverlayReset(
    private val filtersViewModel: FiltersViewModel,
    private val cutViewModel: CutViewModel,
    private val viewModel: CreateMontageViewModel,
) {
    suspend operator fun invoke() {
        filtersViewModel.setCuttingImageSelection(FilterImageProprietySection.NONE)
        // This must run inside a coroutine; the suspension keeps the selection change ahead of the
        // reset and the overlay removal.
        delay(400)
        cutViewModel.reset()
        viewModel.removeCuttingOverlays()
    }
}
