/*
 * Fills a lazy row with one clickable square thumbnail for each subject in the sticker view
 * model's segmentation result. A tap gives haptic feedback. If the subject is still in the latest
 * result, the tap closes the selection dialog and has CreateMontageViewModel add the subject as a
 * sticker, passing the sticker view model's viewSize and the context.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker

import android.content.Context

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage
import coil.request.ImageRequest

import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel
import com.evnolia.photomontage.feature_montage.utility.SegmentationState

internal class StickerRowContent(
    private val stickerViewModel: StickerViewModel,
    private val currentContext: Context,
    private val haptic: HapticFeedback,
    private val openDialogForSelection: MutableState<Pair<Boolean, String>>,
    private val viewModel: CreateMontageViewModel
) : Function1<LazyListScope, Unit> {

    override fun invoke(LazyRow: LazyListScope) {
        // The cast throws ClassCastException if the state's value is not a SegmentationState. The
        // list is read once per call, not on each tap.
        val subjectList = (stickerViewModel.segmentationState.value as SegmentationState).list

        LazyRow.items(
            items = subjectList
        ) { subject ->
            AsyncImage(
                model = ImageRequest.Builder(currentContext)
                    .data(subject.bitmap).build(),
                contentDescription = "Image of found subject",
                modifier = Modifier
                    .height((LocalConfiguration.current.screenWidthDp * 0.2).toFloat().dp)
                    .width((LocalConfiguration.current.screenWidthDp * 0.2).toFloat().dp)
                    .clickable {
                        haptic.performHapticFeedback(HapticFeedbackType.LongPress)

                        // Only add the sticker if the subject is still part of the current segmentation result
                        val index =
                            (stickerViewModel.segmentationState.value as SegmentationState).list.indexOfFirst {
                                it.hashCode() == subject.hashCode()
                            }

                        // indexOfFirst gives -1 when nothing matches, and then the tap produces
                        // only the haptic feedback.
                        if (index != -1) {
                            openDialogForSelection.value = Pair(false, "")
                            viewModel.addSubjectSticker(
                                subject,
                                stickerViewModel.viewSize,
                                currentContext
                            )
                        }
                    }
                    .padding(horizontal = 4.dp)
            )
        }
    }
}
