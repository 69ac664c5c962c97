/*
 * Receives pinch gesture callbacks from a ScaleGestureDetector and passes each one to
 * SimpleOnScaleGestureListener. As a result, onScaleBegin accepts the gesture and onScale returns
 * false, which lets the detector keep accumulating the scale factor.
 */
package com.evnolia.photomontage.feature_montage.presentation.utils.listeners

import android.view.ScaleGestureDetector

class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {

    override fun onScale(detector: ScaleGestureDetector): Boolean {
        return super.onScale(detector)
    }

    override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
        return super.onScaleBegin(detector)
    }

    override fun onScaleEnd(detector: ScaleGestureDetector) {
        super.onScaleEnd(detector)
    }
}
