/*
 * Carries the sticker view's rendering size, original size and two scale factors, and derives from
 * them the scale at which to draw a subject bitmap.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker

import android.graphics.Bitmap
import android.util.Size
import android.util.SizeF
import com.evnolia.photomontage.feature_montage.utility.getMaxDim

data class StickerViewUiConfig(
    val renderingSize: Size = Size(0, 0),
    val originalSize: SizeF = SizeF(0f, 0f),
    val scaleFromOriginal: Float = 1f,
    val scaleFromBg: Float = 1f
) {

    override fun toString(): String {
        return "rendering $renderingSize; original $originalSize; scaleFromOrig $scaleFromOriginal; " +
                "scaleFromBg $scaleFromBg"
    }

    /**
     * Example: a rendering size of 1000x800 gives 1000; if getMaxDim returns 500, the ratio is 2
     * and a scaleFromOriginal of 1 yields 0.5. With the default 0x0 size the ratio is 0, so a
     * positive scale divides to Infinity.
     */
    fun getScaleForSubject(bitmap: Bitmap): Float {
        val renderingMaxDim =
            renderingSize.width.coerceAtLeast(renderingSize.height).toFloat()
        val currentRatio = renderingMaxDim / bitmap.getMaxDim()
        return scaleFromOriginal / currentRatio
    }

}
