package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

import com.evnolia.photomontage.feature_montage.utility.ImageUtility

import kotlinx.coroutines.delay

/**
 * Waits briefly, then saves the selected image at size 2000
 * together with its isolation result.
 */
internal suspend fun saveSelectedImageDelayed(
    context: Context,
    savedImage: Triple<Uri, Float, Bitmap>,
) = run {
    // Suspends 10 ms first, so a cancelled caller stops here before any file is written.
    delay(10L)

    // Only the Uri and the bitmap are used; the Float in the triple is ignored.
    ImageUtility.saveImageForMontage(
        context = context,
        imageUri = savedImage.first,
        maxDimension = 2000,
        targetBitmap = savedImage.third,
    )
}
