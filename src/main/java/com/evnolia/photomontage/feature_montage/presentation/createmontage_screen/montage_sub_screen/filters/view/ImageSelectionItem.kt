/*
 * Renders one entry in a list of overlay images as a card holding a delete button, a thumbnail of
 * the item's bitmap and a chevron. Tapping the row first runs the caller's onSelected, then gives
 * haptic feedback, then asks FiltersViewModel to switch to the image properties section for this
 * item. A lambda that selects the item as overlay in CreateMontageViewModel is passed along with
 * that request. Removing the item is left to the caller through deleteItem.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.filters.view

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.evnolia.photomontage.R
import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.filters.FiltersScreenState
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.filters.FiltersViewModel

@Composable
fun ImageSelectionItem(
    item: WorkOpModel,
    filtersViewModel: FiltersViewModel,
    viewModel: CreateMontageViewModel,
    deleteItem: () -> Unit,
    onSelected: () -> Unit
) {
    val context = LocalContext.current
    val feedback = LocalHapticFeedback.current
    Card (
        modifier = Modifier
            .padding(vertical = 4.dp),

        ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable {
                    // onSelected runs before the section change, so the caller's own update comes
                    // first.
                    onSelected()
                    // The LongPress feedback type is used here for an ordinary tap.
                    feedback.performHapticFeedback(HapticFeedbackType.LongPress)
                    // selectOverlay is not called directly here. It is handed to changeSection as
                    // a callback, together with the section state and the item.
                    filtersViewModel.changeSection(FiltersScreenState.proprietyImageSectionSelected(), item) {
                        viewModel.selectOverlay(item)
                    }
                },
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The button has its own click handler, which takes the tap. Pressing delete
                // therefore does not also trigger the row's selection logic.
                IconButton(onClick = {
                    deleteItem()
                }) {
                    Icon(painterResource(id = R.drawable.ic_cancel), "")
                }
            }
            // The thumbnail is a square 20% of the screen width, so a 400dp-wide screen gives an
            // 80 by 80dp box. The padding comes after the size, so it shrinks the drawn image
            // inside that box rather than enlarging it.
            AsyncImage(
                model = ImageRequest.Builder(context)
                    .data(item.bitmap)
                    .build(),
                contentDescription = "Image of found subject",
                modifier = Modifier
                    .height(((LocalConfiguration.current.screenWidthDp * 0.2).toFloat()).dp)
                    .width(((LocalConfiguration.current.screenWidthDp * 0.2).toFloat()).dp)
                    .padding(horizontal = 4.dp, vertical = 8.dp)
            )
            Icon(Icons.Default.ChevronRight, "")
        }
    }
}
