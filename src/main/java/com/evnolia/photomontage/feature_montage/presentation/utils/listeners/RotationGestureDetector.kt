package com.evnolia.photomontage.feature_montage.presentation.utils.listeners

import android.view.MotionEvent
import kotlin.math.atan2

/**
 * Two-finger rotation: on every move with both pointers down, angle holds the change in degrees of
 * the line between the two pointers since the previous event (clockwise on screen is positive), and
 * the listener is notified.
 */
class RotationGestureDetector(private val listener: OnRotationGestureListener?) {

    interface OnRotationGestureListener {
        fun onRotation(rotationDetector: RotationGestureDetector?): Boolean
    }

    private var firstPointerId = INVALID_POINTER_ID
    private var secondPointerId = INVALID_POINTER_ID
    private var lastLineAngle = 0f

    var angle = 0f
        private set

    fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> firstPointerId = event.getPointerId(event.actionIndex)
            MotionEvent.ACTION_POINTER_DOWN -> {
                secondPointerId = event.getPointerId(event.actionIndex)
                lineAngle(event)?.let { lastLineAngle = it }
                angle = 0f
            }
            MotionEvent.ACTION_MOVE -> {
                lineAngle(event)?.let {
                    var delta = it - lastLineAngle
                    if (delta > 180f) delta -= 360f
                    if (delta <= -180f) delta += 360f
                    angle = delta
                    lastLineAngle = it
                    listener?.onRotation(this)
                }
            }
            MotionEvent.ACTION_UP -> firstPointerId = INVALID_POINTER_ID
            MotionEvent.ACTION_POINTER_UP -> {
                val id = event.getPointerId(event.actionIndex)
                if (id == firstPointerId) firstPointerId = secondPointerId
                secondPointerId = INVALID_POINTER_ID
            }
            MotionEvent.ACTION_CANCEL -> {
                firstPointerId = INVALID_POINTER_ID
                secondPointerId = INVALID_POINTER_ID
            }
        }
        return true
    }

    /**
     * Angle in degrees of the line from the first to the second pointer, or null when either is
     * not down.
     */
    private fun lineAngle(event: MotionEvent): Float? {
        if (firstPointerId == INVALID_POINTER_ID || secondPointerId == INVALID_POINTER_ID) return null
        val first = event.findPointerIndex(firstPointerId)
        val second = event.findPointerIndex(secondPointerId)
        if (first < 0 || second < 0) return null
        return Math.toDegrees(
            atan2(
                (event.getY(second) - event.getY(first)).toDouble(),
                (event.getX(second) - event.getX(first)).toDouble()
            )
        ).toFloat()
    }

    companion object {
        private const val INVALID_POINTER_ID = -1
    }
}
