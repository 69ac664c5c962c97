/*
 * A no-argument callback that, when invoked, animates a pager to the page index fixed at
 * construction.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker

import androidx.compose.foundation.pager.PagerState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ImageEditPageScroll(
    private val coroutineScope: CoroutineScope,
    private val imageEditPagerState: PagerState,
    private val index: Int
) : Function0<Unit> {

    override fun invoke() {
        // animateScrollToPage suspends, so it runs in a new coroutine and invoke returns at once.
        coroutineScope.launch {
            imageEditPagerState.animateScrollToPage(index)
        }
    }
}
