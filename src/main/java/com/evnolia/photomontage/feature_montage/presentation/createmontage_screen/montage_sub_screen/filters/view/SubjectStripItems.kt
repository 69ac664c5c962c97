/*
 * Fills a LazyRow with one thumbnail for each segmented subject in FiltersViewModel's segmentation
 * state, and Coil loads each thumbnail from the subject's bitmap. A tap vibrates, finds the
 * subject's index in the current list, closes the selection dialog through the shared Pair state
 * and passes the indexed subject to addCutImagePath. The list is read once when the row is built
 * and again at each tap.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.filters.view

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
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.filters.FiltersViewModel
import com.google.mlkit.vision.segmentation.subject.Subject

internal class SubjectStripItems(
    private val filtersViewModel: FiltersViewModel,
    private val context: Context,
    private val haptic: HapticFeedback,
    private val openDialogForSelection: MutableState<Pair<Boolean, String>>,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyRow: LazyListScope) {
        // This read happens while the row is composed, and it decides how many items the row
        // shows.
        val list = filtersViewModel.segmentationState.value.list
        // Each item is a square 20% of the screen width, for example 72 dp on a 360 dp wide
        // screen, plus 4 dp horizontal padding.
        lazyRow.items(list) { subject ->
            AsyncImage(
                model = ImageRequest.Builder(context)
                    .data(subject.bitmap)
                    .build(),
                contentDescription = "Image of found subject",
                modifier = Modifier
                    .height((LocalConfiguration.current.screenWidthDp * 0.2).dp)
                    .width((LocalConfiguration.current.screenWidthDp * 0.2).dp)
                    .clickable {
                        haptic.performHapticFeedback(HapticFeedbackType.LongPress) // vibrazione
                        // The list is read again at tap time, so the index comes from the list as
                        // it is now, not as it was when the item was composed.
                        val list = filtersViewModel.segmentationState.value.list
                        // Subjects are matched by hashCode and the first equal hash wins. No match
                        // gives -1, which leaves the dialog and the selection unchanged.
                        list.indexOfFirst {
                            it.hashCode() == subject.hashCode()
                        }.let { index ->
                            if (index != -1) {
                                openDialogForSelection.value = Pair( // chiudo il dialog
                                    false,
                                    "",
                                )
                                // ottengo la risorsa dalla lista basandomi sull'hascode (non c'è un confronto tra subject)
                                val subjectWithIndex =
                                    filtersViewModel.segmentationState.value.getSubjectWithIndex(
                                        index,
                                    )
                                // The dialog is already closed at this point. The !! requires
                                // getSubjectWithIndex to return non-null for the found index; a
                                // null throws NullPointerException.
                                filtersViewModel.addCutImagePath( // metto in stato l'immagine selezionata
                                    subjectWithIndex!!,
                                )
                            }
                        }
                    }
                    .padding(horizontal = 4.dp),
            )
        }
    }
}
