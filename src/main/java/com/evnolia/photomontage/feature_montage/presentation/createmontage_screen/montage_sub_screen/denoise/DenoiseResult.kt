/*
 * Holds the denoised bitmap, its saved full image, a reduced copy and that copy's scale.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.denoise

import android.graphics.Bitmap
import android.net.Uri

data class DenoiseResult(val bitmap: Bitmap, val uri: Uri, val thumbUri: Uri, val thumbScale : Float)
