/*
 * Copies the thumbnail rendering file, when hasThumbUri() is true, onto the asset-folder URI's
 * path and repoints thumbRenderingUri to it; without one, it only waits.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen

import android.content.Context

import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel
import com.evnolia.photomontage.feature_montage.utility.StorageUtils
import com.evnolia.photomontage.feature_montage.utility.getFile

import kotlinx.coroutines.delay

internal suspend fun copyThumbToAssetFolder(
    model: WorkOpModel,
    context: Context
) {

    // 20 ms sits between the original copy's 10 ms wait and the shadow copy's 30 ms wait.
    delay(20)

    if (model.hasThumbUri()) {

        val assetFolderUri = StorageUtils.getAssetFolderUri(context)

        val thumbFile = model.thumbRenderingUri!!.path!!.getFile()
        val destinationFile = assetFolderUri.path!!.getFile()

        thumbFile.copyTo(destinationFile, true)

        model.thumbRenderingUri = assetFolderUri
    }
}
