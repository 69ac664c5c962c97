/*
 * Saves the image at imageUri through saveImageForMontage without waiting; for example,
 * isForImageSelection = true passes 4000 and false passes 1700, and the resulting Uri, Float,
 * Bitmap triple is returned.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

import com.evnolia.photomontage.feature_montage.utility.ImageUtility

/**
 * save the image to disk without any delay
 */
internal suspend fun saveCutImageNow(
    context: Context,
    imageUri: Uri,
    isForImageSelection: Boolean
): Triple<Uri, Float, Bitmap> {

    return ImageUtility.saveImageForMontage(
        context,
        imageUri,
        if (isForImageSelection) 4000
        else 1700
    )
}
