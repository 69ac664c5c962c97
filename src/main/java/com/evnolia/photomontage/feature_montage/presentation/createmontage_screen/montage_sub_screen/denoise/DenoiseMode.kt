/*
 * Lists the three denoise levels, each with an icon, a label string and a hint string.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.denoise

import androidx.annotation.StringRes
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoFixHigh
import androidx.compose.material.icons.filled.AutoFixNormal
import androidx.compose.material.icons.filled.FastForward
import androidx.compose.ui.graphics.vector.ImageVector

import com.evnolia.photomontage.R

enum class DenoiseMode(val icon: ImageVector, @StringRes val string : Int, @StringRes val hint : Int) {
    /**
     * FAST is the default mode in the screen state, and it is the only mode for which the view
     * model starts no simulated progress ticker.
     */
    FAST(Icons.Default.FastForward, R.string.fast_denoise, R.string.fast_denoise_hint),
    NORMAL(Icons.Default.AutoFixNormal, R.string.normal_denoise, R.string.normal_denoise_hint),
    BEST(Icons.Default.AutoFixHigh, R.string.best_denoise, R.string.heavy_denoise_hint)
}
