/*
 * Dismiss callback for the selection dialog: it vibrates, then sets the shared flag-and-text pair
 * back to false and an empty string.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.filters.view

import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

internal class DismissDialogAction(
    private val haptic: HapticFeedback,
    private val openDialogForSelection: MutableState<Pair<Boolean, String>>,
) : () -> Unit {
    override fun invoke() {
        haptic.performHapticFeedback(HapticFeedbackType.LongPress) // vibrazione
        // Pair is immutable, so the state gets a whole new Pair, and that new value is what
        // Compose readers observe.
        openDialogForSelection.value = Pair(
            false,
            "",
        )
    }
}
