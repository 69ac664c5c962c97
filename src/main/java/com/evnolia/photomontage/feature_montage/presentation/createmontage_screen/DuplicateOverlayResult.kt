/*
 * Builds a shadow bitmap from the Bitmap held in a saved-image triple, after a 10 ms wait, and
 * saves the shadow through saveImageForMontage with 1700, the same value the cut-image savers use
 * when not selecting an image.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

import com.evnolia.photomontage.feature_montage.utility.ImageUtility

import kotlinx.coroutines.delay

@Suppress("UNUSED")
internal suspend fun duplicateOverlayResult(
    context: Context,
    originalResult: Triple<Uri, Float, Bitmap>
) : Triple<Uri, Float, Bitmap> {

    delay(10)

    // create the shadow bitmap of the original
    val shadowBitmap = ImageUtility.createBitmapShadow(originalResult.third)

    // save image
    val newImageResult = ImageUtility.saveImageForMontage(
        context,
        shadowBitmap,
        1700
    )

    return newImageResult
}
