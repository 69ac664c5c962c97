/*
 * Writes a layout's measured height into the top bar height state on each call, after converting
 * it from pixels to Dp with the stored density.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp

class TopBarHeightListener(
    private val density: Density,
    private val topBarHeight: MutableState<Dp>
): (LayoutCoordinates) -> Unit {
    override fun invoke(coordinates: LayoutCoordinates) {
        topBarHeight.value = with(density) { coordinates.size.height.toDp() }
    }
}
