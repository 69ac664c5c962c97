/*
 * Bundles an enhanced bitmap, the uri it was saved to, and the thumbnail uri and scale made from
 * it.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.enhance

import android.graphics.Bitmap
import android.net.Uri

data class EnhanceResult(
        val bitmap: Bitmap,
        val uri: Uri,
        val thumbUri: Uri,
        val thumbScale: Float
)
