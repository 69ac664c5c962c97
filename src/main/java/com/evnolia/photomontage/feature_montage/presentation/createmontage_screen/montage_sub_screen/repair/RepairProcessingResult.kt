/*
 * Bundles a repair result's bitmap, URIs and thumbnail scale (default 1).
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.repair

import android.graphics.Bitmap
import android.net.Uri

data class RepairProcessingResult(
    var bitmapResult: Bitmap? = null,
    var uri: Uri?,
    var thumbUri: Uri?,
    var thumbScale: Float = 1f
){
    /**
     * True only if all three nullable fields are set.
     */
    fun hasBitmap() = bitmapResult != null && uri != null && thumbUri != null
}
