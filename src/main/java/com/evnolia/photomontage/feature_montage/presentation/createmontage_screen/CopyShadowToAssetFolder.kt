/*
 * Copies the shadow bitmap file, if the model has one, onto the asset-folder URI's path and
 * repoints shadowBitmapUri to it; without one, nothing changes after the 30 ms wait.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen

import android.content.Context

import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel
import com.evnolia.photomontage.feature_montage.utility.StorageUtils
import com.evnolia.photomontage.feature_montage.utility.getFile

import kotlinx.coroutines.delay

internal suspend fun copyShadowToAssetFolder(
    model: WorkOpModel,
    context: Context
) {

    delay(30)

    if (model.hasShadowUri()) {

        val assetFolderUri = StorageUtils.getAssetFolderUri(context)

        val shadowFile = model.shadowBitmapUri!!.path!!.getFile()
        val destinationFile = assetFolderUri.path!!.getFile()

        // Replaces any existing destination file instead of raising FileAlreadyExistsException.
        shadowFile.copyTo(destinationFile, true)

        model.shadowBitmapUri = assetFolderUri
    }
}
