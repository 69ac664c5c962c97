/*
 * Renders one lazy-list row by taking the item at the given index as a WorkOpModel and passing it
 * to ImageSelectionItem. Delete and select do nothing directly. They only write the item into
 * MutableState holders that the caller owns, so the enclosing screen acts on those states.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.filters.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.filters.FiltersViewModel

internal class ImageSelectionItemContent(
    private val items: List<Any?>,
    private val filtersViewModel: FiltersViewModel,
    private val viewModel: CreateMontageViewModel,
    private val deleteCutDialog: MutableState<WorkOpModel?>,
    private val currentSelectedImageSelection: MutableState<WorkOpModel?>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // This cast throws ClassCastException if this index holds anything other than a
        // WorkOpModel, and an out-of-range index also throws.
        val item = items[index] as WorkOpModel
        ImageSelectionItem(
            item = item,
            filtersViewModel = filtersViewModel,
            viewModel = viewModel,
            deleteItem = { deleteCutDialog.value = item },
            onSelected = { currentSelectedImageSelection.value = item }
        )
    }
}
