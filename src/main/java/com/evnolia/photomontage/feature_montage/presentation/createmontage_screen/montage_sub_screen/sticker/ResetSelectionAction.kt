/*
 * A no-argument callback that gives long-press haptic feedback and then closes the selection
 * dialog by setting its state to false with an empty string.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker

import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

internal class ResetSelectionAction(
    private val haptic: HapticFeedback,
    private val openDialogForSelection: MutableState<Pair<Boolean, String>>
) : Function0<Unit> {

    override fun invoke() {
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        openDialogForSelection.value = Pair(false, "")
    }
}
