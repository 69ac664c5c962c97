/*
 * Checks the size an image is scaled to inside a view while keeping its aspect ratio, for rects
 * and for bitmaps alike. A 2% margin is left on the limiting side.
 */
package com.evnolia.photomontage.feature_montage.utility

import android.graphics.Bitmap
import android.graphics.RectF
import android.util.Size
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The size an image is shown at in a view (RectUtility for rects, BitmapUtility for bitmaps), 2% margin. */
@RunWith(RobolectricTestRunner::class)
class ScaledDimsTest {
    @Test
    fun imagesWiderThanTallOrSquareFitInsideAViewWiderThanTall() {
        val view = Size(1000, 500)
        // The 1000x500 view limits height: 500 × 0.98 = 490, and 490 × 400/300 ≈ 653.
        assertEquals(Size(653, 490), RectUtility.getScaledDims(RectF(0f, 0f, 400f, 300f), view))
        assertEquals(Size(490, 490), RectUtility.getScaledDims(RectF(0f, 0f, 300f, 300f), view))
        fun bitmap(width: Int, height: Int) = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        assertEquals(Size(653, 490), BitmapUtility.getScaledDims(bitmap(400, 300), view))
        assertEquals(Size(490, 490), BitmapUtility.getScaledDims(bitmap(300, 300), view))
    }
}
