/*
 * Screen state for enhancing: a loading flag, also read through isLoading, and the selected mode,
 * which defaults to PEOPLE.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.enhance

data class EnhanceScreenState(
    val loading : Boolean = false,
    val mode: EnhanceMode = EnhanceMode.PEOPLE
) {
    val isLoading: Boolean
        get() = loading
}
