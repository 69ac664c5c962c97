/*
 * Suspending cutting teardown: the selection goes to NONE, then after a 400 ms pause the cut state
 * is reset and the cutting overlays are removed.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.filters.view

import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.filters.FiltersViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.CutViewModel

import kotlinx.coroutines.delay

suspend fun resetCuttingOverlays (
    filtersViewModel: FiltersViewModel,
    cutViewModel: CutViewModel,
    viewModel: CreateMontageViewModel
) {
    filtersViewModel.setCuttingImageSelection(FilterImageProprietySection.NONE)
    // delay suspends rather than blocks, so callers must run this inside a coroutine.
    delay(400)
    cutViewModel.reset()
    viewModel.removeCuttingOverlays()
}
