/*
 * Holds a cropped bitmap together with a PointF of coordinates.
 */
package com.evnolia.photomontage.feature_montage.utility

import android.graphics.Bitmap
import android.graphics.PointF

data class CropBitmapResult(
    val bitmap: Bitmap,
    val coordinates: PointF
)
