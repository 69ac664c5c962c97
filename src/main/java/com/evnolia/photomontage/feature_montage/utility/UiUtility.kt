package com.evnolia.photomontage.feature_montage.utility

import android.graphics.Color
import android.view.HapticFeedbackConstants
import android.view.View

/**
 * An helper class to work with the UI
 */
object UiUtility {
    /**
     * Perform standard haptic feedback
     */
    fun hapticFeedback(view: View) {
        // Uses the virtual-key pattern; the platform may skip it when haptic feedback is disabled.
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
    }

    /**
     * Return the given color with its alpha replaced by the given one
     */
    fun getColorWithAlpha(color: Int, alpha: Int) = Color.argb(
        alpha,
        color shr 16 and 0xFF,  // Red byte
        color shr 8 and 0xFF,   // Green byte
        color and 0xFF          // Blue byte
    )
}
