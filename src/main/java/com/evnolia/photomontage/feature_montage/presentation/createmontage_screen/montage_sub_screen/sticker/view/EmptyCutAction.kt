/*
 * A shared zero-argument callback whose invoke does nothing.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view

object EmptyCutAction : () -> Unit {
    override fun invoke() {
        // do nothing
    }

}
