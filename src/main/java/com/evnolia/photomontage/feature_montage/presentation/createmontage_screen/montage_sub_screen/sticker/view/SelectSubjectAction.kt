/*
 * Selects a tapped subject. After a haptic pulse it finds the subject in the sticker view model's
 * current segmentation list, closes the selection dialog and adds the subject's cut image path.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view

import androidx.compose.runtime.MutableState
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.StickerViewModel
import com.google.mlkit.vision.segmentation.subject.Subject

internal class SelectSubjectAction(
    private val haptic: HapticFeedback,
    private val stickerViewModel: StickerViewModel,
    private val openDialogForSelection: MutableState<Pair<Boolean, String>>,
    private val item: Subject
) : () -> Unit {
    override fun invoke() {
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        // Subjects are matched by hash code
        val index = stickerViewModel.segmentationState.value.list.indexOfFirst { it.hashCode() == item.hashCode() }
        if (index != -1) {
            openDialogForSelection.value = Pair(false, "")
            // The !! throws NullPointerException if getSubjectWithIndex returns null for the found
            // index.
            stickerViewModel.addCutImagePath(stickerViewModel.segmentationState.value.getSubjectWithIndex(index)!!)
        }
    }
}
