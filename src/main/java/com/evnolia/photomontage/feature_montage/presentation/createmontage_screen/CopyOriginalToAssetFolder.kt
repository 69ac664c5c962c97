/*
 * Copies the original image file onto the asset-folder URI's path, overwriting it, and repoints
 * the model's originalUri there.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen

import android.content.Context

import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel
import com.evnolia.photomontage.feature_montage.utility.StorageUtils
import com.evnolia.photomontage.feature_montage.utility.getFile

import kotlinx.coroutines.delay

// *URIs* ------------------------------------------------------------------------------------------

internal suspend fun copyOriginalToAssetFolder(
    context: Context,
    model: WorkOpModel
) {

    delay(10)
    val assetFolderUri = StorageUtils.getAssetFolderUri(context)

    // No presence check here: a null originalUri or a null path throws NullPointerException.
    val originalFile = model.originalUri!!.path!!.getFile()
    val copiedOriginalFile = assetFolderUri.path!!.getFile()

    originalFile.copyTo(copiedOriginalFile, true)

    // Updated only after copyTo returns, so a failed copy leaves the old URI in place.
    model.originalUri = assetFolderUri
}
