/*
 * Lists three sticker sections, each pairing a Material icon with a string resource id for its
 * label, with no nested items or drawable id.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.models

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Construction
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.ImagesearchRoller
import androidx.compose.material.icons.filled.Rotate90DegreesCw
import androidx.compose.ui.graphics.vector.ImageVector

import com.evnolia.photomontage.R

/**
 * An entry that omitted an argument would get the Image icon or app_name string, but all three
 * pass both.
 */
enum class StickersSections(
    val icon: ImageVector = Icons.Filled.Image,
    val text: Int = R.string.app_name
) {

    ROTATION(Icons.Filled.Rotate90DegreesCw, R.string.rotate),
    PROPERTIES(Icons.Filled.Construction, R.string.proprieties),
    FILTERS(Icons.Filled.ImagesearchRoller, R.string.filters)

}
