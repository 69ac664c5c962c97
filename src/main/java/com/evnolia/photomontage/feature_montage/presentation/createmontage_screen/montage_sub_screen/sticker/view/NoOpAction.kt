/*
 * Zero-argument callback object; calling invoke has no effect.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view

object NoOpAction : () -> Unit {
    override fun invoke() {
        // do nothing
    }
}
