/*
 * Geometry helpers for cropping. They turn rects into corner and centre points, take the
 * axis-aligned bounds of rotated corners, and measure how far a rotated image fails to cover a
 * rotated crop rect. They also scale a rect to fit the screen while keeping its aspect ratio.
 */
package com.evnolia.photomontage.feature_montage.utility

import android.graphics.Matrix
import android.graphics.RectF
import android.util.Size

object RectUtility {

    /**
     * Corners go clockwise from top-left as x,y pairs, which matches the pairs trapToRect reads.
     */
    fun getCornersFromRect(r: RectF): FloatArray {
        return floatArrayOf(r.left, r.top,
                            r.right, r.top,
                            r.right, r.bottom,
                            r.left, r.bottom)
    }

    fun getCenterFromRect(r: RectF): FloatArray{
        return floatArrayOf(r.centerX(), r.centerY())
    }

    /**
     * Builds the bounding box of x,y pairs, rounding each value to one decimal, so 1.26 becomes
     * 1.3. An odd trailing value is ignored.
     */
    private fun trapToRect(array: FloatArray): RectF {

        // Starts with inverted extremes so that the first point sets all four edges.
        val r = RectF(9e8f, 9e8f, -9e8f, -9e8f)
        run {
            var i = 1
            while (i < array.size) {
                val x = ((Math.round(array[i - 1] * 10)) / 10f)
                val y = (Math.round(array[i] * 10)) / 10f
                r.left = x.coerceAtMost(r.left)
                r.top = y.coerceAtMost(r.top)
                r.right = x.coerceAtLeast(r.right)
                r.bottom = y.coerceAtLeast(r.bottom)
                i += 2
            }
        }
        // Sorting only changes the result when there are no points: the inverted sentinel becomes
        // a huge rect from -9e8 to 9e8.
        r.sort()
        return r
    }

    /**
     * Returns the image bounds, the crop bounds and a gap rect. The image is first turned about
     * its own centre by currentAngle. Then the image and crop corners both get the same turn about
     * the origin, so their bounding boxes are compared in one frame.
     */
    fun checkIfContained(imageRect: RectF, cropRect: RectF, currentAngle: Float, extraCropAngle: Float): List<RectF> {
        val ima = RectUtility.getCornersFromRect(imageRect)

        Matrix().apply {
            setRotate(currentAngle, imageRect.centerX(), imageRect.centerY())
            postRotate(-currentAngle + extraCropAngle)
            mapPoints(ima)
        }

        val m3 = Matrix()
        m3.setRotate(-currentAngle + extraCropAngle)
        val crop = RectUtility.getCornersFromRect(cropRect)
        m3.mapPoints(crop)

        val im1 = trapToRect(ima)
        val c1 = trapToRect(crop)
        // A positive left or top, or a negative right or bottom, is the amount of crop left
        // uncovered. Image 10..90 against crop 0..100 gives left 10 and right -10, and other sides
        // become 0.
        val left = im1.left - c1.left
        val top = im1.top - c1.top
        val right = im1.right - c1.right
        val bottom = im1.bottom - c1.bottom
        val result = floatArrayOf(if (left > 0) left else 0f,                // left
                                  if (top > 0) top else 0f,                  // top
                                  if (right < 0) right else 0f,              // right
                                  if (bottom < 0) bottom else 0f)            // bottom

        // The RectF only carries the four offsets: left and right are not ordered, and all zeros
        // means the crop is covered.
        val rect = RectF().apply {
            set(result[0], result[1], result[2], result[3])
        }
        return listOf(im1, c1, rect)
    }

    // allow for a 2% margin from borders
    fun getScaledDims(initRect: RectF, screenDimens: Size, marginPercentage: Float = 0.98f): Size {
        // Landscape fits the screen width, or the height if that is too tall, and keeps the
        // aspect ratio. A 400x200 rect on a 1000-wide screen gives 980x490.
        return if (initRect.width() > initRect.height()) {
            val finalW = (screenDimens.width * marginPercentage).toInt()
            val finalH = (finalW * initRect.height() / initRect.width()).toInt()
            // If the fitted height overflows the screen, the height is fitted instead and the
            // width follows the ratio. toInt truncates.
            if (finalH > screenDimens.height) {
                val finalH2 = ((screenDimens.height) * marginPercentage).toInt()
                val finalW2 = (finalH2 * initRect.width() / initRect.height()).toInt()
                return (Size(finalW2, finalH2))
            }
            Size(finalW, finalH)
        } else {
            // Portrait: a 200x400 rect on a 1000x1000 screen gives height 980 and width 490, and
            // it falls back to width fitting if too wide.
            if (initRect.width() < initRect.height()) {
                val finalH1 = ((screenDimens.height) * marginPercentage).toInt()
                val finalW1 = (finalH1 * initRect.width() / initRect.height()).toInt()

                if (finalW1 > screenDimens.width) {
                    val finalW2 = ((screenDimens.width) * marginPercentage).toInt()
                    val finalH2 = (finalW2 * initRect.height() / initRect.width()).toInt()
                    return (Size(finalW2, finalH2))
                }

                return (Size(finalW1, finalH1))
            } else {
                // A square uses the smaller screen side for both dimensions.
                if (initRect.width() == initRect.height()) {
                    val finalW1 = (screenDimens.width.coerceAtMost(screenDimens.height) * marginPercentage).toInt()
                    val finalH1 = (screenDimens.width.coerceAtMost(screenDimens.height) * marginPercentage).toInt()
                    Size(finalW1, finalH1)
                } else
                    Size(0, 0)
            }
        }
    }

    /**
     * Copies the matrix's 3x3 values into an AffineMatrix, maps each x,y pair through
     * multiplyCoords, and returns the rounded bounding box of the results.
     */
    private fun mapPointsFromMatrix(matrix: Matrix, array: FloatArray): RectF {

        val v = FloatArray(9)
        matrix.getValues(v)

        val am = AffineMatrix(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8])
        LogUtility.log(this, "matrix init values -> $am")

        val result = FloatArray(array.size)

        for (i in 0..array.size - 2 step 2) {
            val mapped = am.multiplyCoords(array[i], array[i + 1])
            result[i] = mapped[0]
            result[i + 1] = mapped[1]
        }

        LogUtility.log(this, "matrix mapped values -> ${result.contentToString()}")

        return trapToRect(result)
    }

}
