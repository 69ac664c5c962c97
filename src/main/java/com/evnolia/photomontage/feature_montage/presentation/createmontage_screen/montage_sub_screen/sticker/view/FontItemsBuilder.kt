/*
 * Grid content callback that adds one item per font in the view model's asset state, each drawn by
 * FontItemContent with its index, the view model and the selected sticker.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view

import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridScope
import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.state.CreateMontageAssetState

internal class FontItemsBuilder(
    private val viewModel: CreateMontageViewModel,
    private val selectedSticker: WorkOpModel,
) : (LazyStaggeredGridScope) -> Unit {
    override fun invoke(scope: LazyStaggeredGridScope) {
        // The count is read when the content is built; each item re-reads the list by index.
        scope.items(
            count = (viewModel.assetsState.value as CreateMontageAssetState).fontsList.size,
        ) { index ->
            FontItemContent(index, viewModel, selectedSticker)
        }
    }
}
