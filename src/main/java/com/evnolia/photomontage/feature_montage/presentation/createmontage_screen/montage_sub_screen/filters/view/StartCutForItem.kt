/*
 * Starts a cut for a given item. The item becomes the editing overlay, the cut state resets with
 * its original bitmap, and then the selection becomes CUT_IMAGE.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.filters.view

import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.filters.FiltersViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.CutViewModel

internal class StartCutForItem(
    private val cutViewModel: CutViewModel,
    private val filtersViewModel: FiltersViewModel
) : (WorkOpModel?) -> Unit {
    override fun invoke(it: WorkOpModel?) {
        cutViewModel.initEditingOverlay(it)
        // A null item gives a null bitmap through the safe call rather than throwing.
        cutViewModel.reset(true, it?.retrieveOriginalBitmap())
        filtersViewModel.setCuttingImageSelection(FilterImageProprietySection.CUT_IMAGE)
    }
}
