/*
 * Mutable stroke record: an Android Path with a brush radius that defaults to 10 and flags for
 * lasso, erase and image selection.
 */
package com.evnolia.photomontage.feature_montage.domain.models

import android.graphics.Path

data class DrawingModel(
    var path: Path = Path(),
    var isLasso: Boolean = false,
    var pathRadius: Float = 10f,
    var eraseOperation: Boolean = false,
    var isBaseRectForImageSelection: Boolean = false,
    var initialOverlayForImageSelection: WorkOpModel? = null
) {
    /**
     * Derived rather than stored: true exactly when an initial overlay is attached.
     */
    fun isInitialBitmapForImageSelection(): Boolean {
        return initialOverlayForImageSelection != null
    }
}
