/*
 * Mutable crop settings: the target size, zero by default, and an AI flag.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.state

import android.util.Size

data class CroppingState (
    var croppingDimens: Size = Size(0, 0),
    var useAi: Boolean = false
)
