/*
 * Feeds hand-built multi-touch MotionEvents into RotationGestureDetector and records each angle
 * its listener receives. A callback comes only on moves while two fingers are down. The reported
 * angle is the turn of the line between the fingers since the previous move, in degrees. The turn
 * is taken the short way round, so crossing ±180 gives a small turn.
 */
package com.evnolia.photomontage.feature_montage.presentation.utils.listeners

import android.view.MotionEvent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RotationGestureDetectorTest {
    /**
     * Filled by the listener in callback order; the assertions read it back by index.
     */
    private val angles = mutableListOf<Float>()
    private val detector = RotationGestureDetector(object : RotationGestureDetector.OnRotationGestureListener {
        override fun onRotation(rotationDetector: RotationGestureDetector?): Boolean {
            angles += rotationDetector!!.angle
            return false
        }
    })

    /**
     * Builds an event with one pointer for each (x, y) pair in xy, with pointer ids 0, 1, ..., and
     * passes it to the detector.
     */
    private fun touch(action: Int, vararg xy: Float) {
        val n = xy.size / 2
        val props = Array(n) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = Array(n) { MotionEvent.PointerCoords().apply { x = xy[2 * it]; y = xy[2 * it + 1] } }
        detector.onTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
    }

    @Test
    fun eachTwoFingerMoveReportsTheTurnOfTheLineBetweenThemSinceTheLastOne() {
        touch(MotionEvent.ACTION_DOWN, 0f, 0f)
        touch(MotionEvent.ACTION_MOVE, 10f, 0f) // one finger: no rotation
        // The pointer index 1 in the action bits marks the second finger as the one going down.
        touch(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0f, 0f, 100f, 0f)
        touch(MotionEvent.ACTION_MOVE, 0f, 0f, 100f, 100f) // line turned clockwise on screen by 45
        touch(MotionEvent.ACTION_MOVE, 0f, 0f, -100f, 1f) // to just below 180
        touch(MotionEvent.ACTION_MOVE, 0f, 0f, -100f, -1f) // across +-180: a small turn, not -358
        touch(MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0f, 0f, -100f, -1f)
        // After the second finger lifts, a one-finger move adds no angle, so the count stays 3.
        touch(MotionEvent.ACTION_MOVE, 5f, 5f)

        assertEquals(3, angles.size)
        assertEquals(45f, angles[0], 0.01f)
        // The line's direction goes from 45 to atan2(1, -100) ≈ 179.43, a turn of 134.43.
        assertEquals(134.43f, angles[1], 0.01f)
        // From 179.43 to -179.43 is -358.85, which wraps by 360 to +1.15.
        assertEquals(1.15f, angles[2], 0.01f)
    }
}
