package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

import com.evnolia.photomontage.feature_montage.utility.ImageUtility

/**
 * Saves the selected image at size 2000 together with its isolation result.
 */
fun saveSelectedImage(
    context: Context,
    savedImage: Triple<Uri, Float, Bitmap>,
) = ImageUtility.saveImageForMontage(
    context = context,
    imageUri = savedImage.first,
    maxDimension = 2000,
    targetBitmap = savedImage.third,
)
