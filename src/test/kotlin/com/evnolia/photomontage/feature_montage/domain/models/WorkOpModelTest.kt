/*
 * Checks the scale limits that cannotScaleUpOrDown applies against a bounding rect, and the shadow
 * alpha of an overlay from WorkOpModel.shape().
 */
package com.evnolia.photomontage.feature_montage.domain.models

import android.graphics.Color
import android.graphics.RectF
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WorkOpModelTest {
    @Test
    fun scalingIsRefusedOnceTheLongestSideReaches4000OrShrinksTo2() {
        val overlay = WorkOpModel.shape()
        val landscape = RectF(0f, 0f, 500f, 300f)
        // With a 500x300 rect the longest side is 500. A factor of 7.9 gives 3950 and is allowed,
        // while 8 gives exactly 4000 and is refused.
        assertFalse(overlay.cannotScaleUpOrDown(7.9f, landscape))
        assertTrue(overlay.cannotScaleUpOrDown(8f, landscape))
        // For shrinking, 0.005 gives 2.5 and is allowed, and 0.004 gives 2.0 and is refused.
        assertFalse(overlay.cannotScaleUpOrDown(0.005f, landscape))
        assertTrue(overlay.cannotScaleUpOrDown(0.004f, landscape))
        // A portrait 300x500 rect also refuses 8, so the limit follows the longest side, not the
        // width.
        assertTrue(overlay.cannotScaleUpOrDown(8f, RectF(0f, 0f, 300f, 500f)))
    }

    @Test
    fun overlaysOtherThanTextCastAFaintShadow() {
        assertEquals(20, Color.alpha(WorkOpModel.shape().shadowColorForRendering))
    }
}
