/*
 * Converts a layout's measured pixel height into Dp and stores it in shared state each time it is
 * invoked with new coordinates.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp

class BottomBarHeightListener(
    private val density: Density,
    private val bottomBarHeight: MutableState<Dp>
): (LayoutCoordinates) -> Unit {
    override fun invoke(coordinates: LayoutCoordinates) {
        // For example, a height of 168 px at density 2.0 stores 84.dp.
        bottomBarHeight.value = with(density) { coordinates.size.height.toDp() }
    }
}
