/*
 * Saves an overlay's original image for the montage at size 450, using a prior result's bitmap as
 * target.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel
import com.evnolia.photomontage.feature_montage.utility.ImageUtility

fun saveDuplicateOverlay(
    context: Context,
    overlay: WorkOpModel,
    originalResult: Triple<Uri, Float, Bitmap>
) = run {
    // originalUri must be non-null here; the !! throws otherwise.
    ImageUtility.saveImageForMontage(
        context,
        overlay.originalUri!!,
        450,
        targetBitmap = originalResult.third
    )
}
