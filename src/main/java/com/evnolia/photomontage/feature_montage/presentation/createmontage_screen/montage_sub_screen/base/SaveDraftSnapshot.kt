/*
 * Captures the rendering view's final bitmap, writes it to the temporary snapshot location from
 * StorageUtils, and passes the resulting file to the view model as a draft snapshot.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.base

import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views.AbstractRenderingView
import com.evnolia.photomontage.feature_montage.utility.ImageUtility
import com.evnolia.photomontage.feature_montage.utility.LogUtility
import com.evnolia.photomontage.feature_montage.utility.StorageUtils

import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.saveDraftSnapshot(
    view: AbstractRenderingView,
    viewModel: CreateMontageViewModel
) {
    val bitmap = view.getFinalBitmap()
    // When getFinalBitmap returns null, nothing is logged, written or saved, and the function
    // simply returns.
    bitmap?.let { nnBitmap ->
       LogUtility.log(this, "Bitmap snapshot from drafts -> ${nnBitmap.width}x${nnBitmap.height}")
        val fileToSave = ImageUtility.saveFinalImage(
            finalBitmap = nnBitmap,
            finalImageUri = StorageUtils.getSnapshotTmpImageUri(view.context)
        )
        // The saved file is handed over together with the view's context.
        viewModel.saveSnapshot(
            view.context,
            fileToSave
        )
    }
}
