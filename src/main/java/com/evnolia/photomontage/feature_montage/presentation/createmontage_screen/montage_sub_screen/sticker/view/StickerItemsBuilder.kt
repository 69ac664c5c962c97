/*
 * Fills a lazy row with one item per subject in the sticker view model's segmentation list, each
 * drawn by ItemContentLambda.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.StickerViewModel

internal class StickerItemsBuilder(
    private val stickerViewModel: StickerViewModel,
    private val context: Context,
    private val haptic: HapticFeedback,
    private val openDialogForSelection: MutableState<Pair<Boolean, String>>
) : (LazyListScope) -> Unit {
    override fun invoke(lazyRow: LazyListScope) {
        // The list is read once per build. Keys are null, so items are keyed by position, and the
        // content type is always null.
        val items = stickerViewModel.segmentationState.value.list
        val itemContent = ItemContentLambda(items, context, haptic, stickerViewModel, openDialogForSelection)
        lazyRow.items(
            count = items.size,
            key = null,
            contentType = ItemContentTypeLambda(NullContentTypeLambda(), items),
            itemContent = { index -> itemContent(this, index) }
        )
    }
}
