/*
 * Starts a cut from a blank state. The editing overlay gets null, the cut state is reset with
 * true, and only then is the selection set to CUT_IMAGE.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.filters.view

import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.filters.FiltersViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.CutViewModel

internal class StartBlankCut(
    private val cutViewModel: CutViewModel,
    private val filtersViewModel: FiltersViewModel
) : (WorkOpModel?) -> Unit {
    override fun invoke(it: WorkOpModel?) {
        cutViewModel.initEditingOverlay(null)
        // Unlike StartCutForItem, no bitmap is passed to reset here.
        cutViewModel.reset(true)
        filtersViewModel.setCuttingImageSelection(FilterImageProprietySection.CUT_IMAGE)
    }
}
