/*
 * A no-argument callback that clears cutting. It removes the cutting overlays, sets the selection
 * to NONE, and then redraws the base overlay from its own bitmap.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.filters.view

import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.filters.FiltersViewModel

internal class ClearCuttingState(
    private val viewModel: CreateMontageViewModel,
    private val filtersViewModel: FiltersViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.removeCuttingOverlays()
        filtersViewModel.setCuttingImageSelection(FilterImageProprietySection.NONE)
        // The base overlay is passed both as the target and as the bitmap source.
        viewModel.updateGraphicsForOverlay(viewModel.baseOverlay, viewModel.baseOverlay.bitmap)
    }
}
