/*
 * Gives a long-press haptic pulse, then resets the selection-dialog state, wrapped as a
 * no-argument callback.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view

import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

internal class LongPressDismissAction(
    private val haptic: HapticFeedback,
    private val openDialogForSelection: MutableState<Pair<Boolean, String>>
) : () -> Unit {
    override fun invoke() {
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        // The pair is replaced whole, so the earlier text is dropped along with the flag.
        openDialogForSelection.value = Pair(false, "")
    }
}
