/*
 * Makes a shadow bitmap from the original result's bitmap and saves it through ImageUtility,
 * returning the saved Uri, Float and Bitmap triple.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import com.evnolia.photomontage.feature_montage.utility.ImageUtility
import kotlinx.coroutines.delay

/**
 * Saves a shadow image made from the bitmap of the original result
 */
internal class MontageShadowSaver( private val context: Context, private val originalResult: Triple<Uri, Float, Bitmap> ) {

    suspend fun save(): Triple<Uri, Float, Bitmap> {
        delay(10)

        // Only the shadow bitmap is saved; the original result's Uri and Float are not passed on.
        return ImageUtility.saveImageForMontage(context, ImageUtility.createBitmapShadow(originalResult.third), 1700, true)
    }
}
