/*
 * Trims fully transparent margins from a bitmap. The pixels are copied into a row-major array and
 * scanned from the top, left, bottom and right for the first pixel whose alpha byte is nonzero.
 * Each hit becomes a margin, the margins are shrunk by one, and a sub-bitmap is cut from the
 * source and paired with its top-left offset in the source.
 */
package com.evnolia.photomontage.feature_montage.utility

import android.graphics.Bitmap
import android.graphics.PointF

object BitmapCropper {

    //Detect non-alpha bounding box of bitmap png
    fun cropBitmapToBoundingBox(picToCrop: Bitmap): CropBitmapResult {
        // Pixel i sits at column i % width and row i / width, which every scan below relies on.
        val targetPixels = IntArray(picToCrop.height * picToCrop.width)
        picToCrop.getPixels(
            targetPixels, 0,
            picToCrop.width,
            0, 0,
            picToCrop.width,
            picToCrop.height
        )

        val leftX: Int
        val rightX: Int
        val topY: Int
        val bottomY: Int

        //top
        var i = 0
        // If no pixel is visible, every margin stays 0, so the result is the whole source at
        // offset 0,0.
        topY = run {
            while (i < targetPixels.size) {
                // Infix and binds tighter than >, so this tests the alpha byte and any alpha from
                // 1 up counts as visible.
                if (targetPixels[i].ushr(24) and 0xFF > 0) {
                    return@run (i / picToCrop.width)
                }
                i++
            }
            0
        }

        //left
        var j = 0
        leftX = run {
            while (j < picToCrop.width) {
                i = j
                while (i < targetPixels.size) {
                    if (targetPixels[i].ushr(24) and 0xFF > 0) {
                        return@run (i % picToCrop.width)
                    }
                    i += picToCrop.width
                }
                j++
            }
            0
        }

        //bottom
        var k = targetPixels.size - 1
        bottomY = run {
            while (k >= 0) {
                if (targetPixels[k].ushr(24) and 0xFF > 0) {
                    // Counted from the end: for example, with width 10, 100 pixels and the last
                    // visible pixel at index 85, this gives (100 - 85) / 10 = 1.
                    return@run ((targetPixels.size - k) / picToCrop.width)
                }
                k--
            }
            0
        }

        //right
        var n = targetPixels.size - 1
        rightX = run {
            while (n >= 0) {
                i = n
                while (i >= 0) {
                    if (targetPixels[i].ushr(24) and 0xFF > 0) {
                        // A hit in the last column gives 1, and a hit in column width - 3 gives 3.
                        return@run (picToCrop.width - (i % picToCrop.width))
                    }
                    i -= picToCrop.width
                }
                n--
            }
            0
        }

        //conservative test
        val b = if (bottomY > 0) bottomY - 1 else 0
        // Each raw margin is lowered by one and clamped at 0. For example, a left hit in column 5
        // gives l = 4.
        val t = if (topY > 0) topY - 1 else 0
        val l = if (leftX > 0) leftX - 1 else 0
        val r = if (rightX > 0) rightX - 1 else 0

        // These two sizes feed only the log lines; createBitmap recomputes the same expressions.
        val cropedWidth: Int = picToCrop.getWidth() - l - r

        val cropedHeight: Int = picToCrop.getHeight() - t - b
        LogUtility.log(this, "original dims ${picToCrop.width} x ${picToCrop.height}")
        LogUtility.log(this, "cropped dims ${cropedWidth} x ${cropedHeight}")
        LogUtility.log(this, "cropped margins ${l} - ${t} - ${r} - ${b}")

        return CropBitmapResult(
            bitmap = Bitmap.createBitmap(picToCrop, l, t, picToCrop.width - l - r, picToCrop.height - t - b),
            coordinates = PointF(l.toFloat(), t.toFloat())
        )
    }

}
