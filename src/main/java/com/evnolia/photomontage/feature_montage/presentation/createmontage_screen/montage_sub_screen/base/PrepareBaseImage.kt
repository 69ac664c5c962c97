/*
 * Runs the same bitmap-saving step as finishing extra edits on the IO dispatcher, but without
 * navigating or haptics, so the caller stays on its screen.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.base

import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views.AbstractRenderingView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun prepareBaseImage(
    view: AbstractRenderingView,
    viewModel: CreateMontageViewModel
) {

    withContext(Dispatchers.IO) {

        saveExtraEditsBitmap(view, viewModel)
    }
}
