/*
 * Saves the image at imageUri through saveImageForMontage after a 10 ms suspension, passing 4000
 * for image selection and 1700 otherwise; apart from the wait, it matches saveCutImageNow.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

import com.evnolia.photomontage.feature_montage.utility.ImageUtility

import kotlinx.coroutines.delay

/**
 * save the image to disk after a short delay
 */
@Suppress("UNUSED")
internal suspend fun saveCutImageAfterDelay(
    context: Context,
    imageUri: Uri,
    isForImageSelection: Boolean
): Triple<Uri, Float, Bitmap> {

    delay(10)

    // save image
    val newImageResult = ImageUtility.saveImageForMontage(
        context,
        imageUri,
        if (isForImageSelection) 4000
        else 1700
    )

    return newImageResult
}
