/*
 * A shared no-op () -> Unit for callbacks that need no action.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.filters.view

internal object DoNothing : () -> Unit {
    override fun invoke() {

    }

}
