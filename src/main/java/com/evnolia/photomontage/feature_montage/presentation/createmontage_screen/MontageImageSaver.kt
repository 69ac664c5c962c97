package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import com.evnolia.photomontage.feature_montage.utility.ImageUtility

/**
 * Saves the picked image for the montage, reusing the bitmap of the original result
 */
internal class MontageImageSaver( private val context: Context, private val imageUri: Uri, private val originalResult: Triple<Uri, Float, Bitmap> ) {

    /**
     * Only the bitmap of originalResult is reused; its Uri and Float are ignored. The image is
     * saved at 450.
     */
    internal fun save(): Triple<Uri, Float, Bitmap> {
        return ImageUtility.saveImageForMontage(context, imageUri, 450, true, originalResult.third)
    }
}
