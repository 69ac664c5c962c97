/*
 * Holds the denoise screen's loading flag and selected mode, with FAST as the starting mode.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.denoise

data class DenoiseScreenState(val loading: Boolean = false, val mode : DenoiseMode = DenoiseMode.FAST){
    val isLoading : Boolean
        get() = loading
}
