/*
 * Turns the view's final bitmap into a new base image. It saves the full image to the snapshot
 * temp URI, makes a thumbnail from that path, registers the bitmap, paths and scale with the view
 * model, and then records a snapshot.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.base

import android.graphics.Bitmap

import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views.AbstractRenderingView
import com.evnolia.photomontage.feature_montage.utility.ImageUtility
import com.evnolia.photomontage.feature_montage.utility.LogUtility
import com.evnolia.photomontage.feature_montage.utility.StorageUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

suspend fun CoroutineScope.saveExtraEditsBitmap(
    view: AbstractRenderingView,
    viewModel: CreateMontageViewModel
) {
    // If the view yields no bitmap, the function returns before any image is saved, inserted or
    // snapshotted.
    val bitmap: Bitmap = view.getFinalBitmap(false) ?: return
    val currentBaseImage = viewModel.editingState.value.getBaseImage()
    // The current base image drops its transformations before the new base image is inserted.
    currentBaseImage.discardTransformations()
    delay(100)
    LogUtility.log(this, "saved for extraEdits -> ${bitmap.width}x${bitmap.height}")
    // The returned path is reused for the thumbnail, the insert and the snapshot.
    val imageFullPath = ImageUtility.saveFinalImage(
        finalBitmap = bitmap,
        finalImageUri = StorageUtils.getSnapshotTmpImageUri(view.context)
    )
    delay(100)
    // The thumbnail is limited by maxDimension 450, and the returned ratio becomes
    // thumbRenderingScale.
    val (thumbnailFullPath, ratio) = ImageUtility.saveImageForMontage(
        context = view.context,
        imageUri = imageFullPath,
        maxDimension = 450
    )
    viewModel.insertNewBaseImage(
        bitmap = bitmap,
        uri = imageFullPath,
        thumbUri = thumbnailFullPath,
        thumbRenderingScale = ratio
    )
    delay(100)
    viewModel.saveSnapshot(view.context, imageFullPath)
}
