/*
 * Defines three eraser states, LASSO, DRAWING and FINISHED, with no data or behaviour attached.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.repair

enum class EraserCode {
    LASSO,
    DRAWING,
    FINISHED,
}
