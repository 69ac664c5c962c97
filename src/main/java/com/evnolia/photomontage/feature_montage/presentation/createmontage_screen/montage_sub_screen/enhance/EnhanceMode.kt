/*
 * Lists the enhancement modes the user can pick, each pairing an icon with a label and a hint; the
 * chosen mode is passed along to OpencvUtility.autoEnhanceImage.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.enhance

import androidx.annotation.StringRes
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CoPresent
import androidx.compose.material.icons.filled.Face
import androidx.compose.material.icons.filled.Landscape
import androidx.compose.ui.graphics.vector.ImageVector

import com.evnolia.photomontage.R

/**
 * string and hint hold resource ids, so they must be resolved against a Context before they are
 * shown.
 */
enum class EnhanceMode(val icon : ImageVector,@StringRes val string: Int,@StringRes val hint: Int) {
    SELFIE(
        Icons.Filled.Face,
        R.string.selfie,
        R.string.selfie_enhance_hint
    ),
    PEOPLE(
        Icons.Filled.CoPresent,
        R.string.subject_boost,
        R.string.subject_enhance_hint
    ),
    LANDSCAPE(
        Icons.Filled.Landscape,
        R.string.landscape,
        R.string.landscape_enhance_hint
    )
}
