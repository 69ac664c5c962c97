/*
 * Renders the filter panel for the selected overlay. The panel has an intensity slider, a
 * favourite toggle and a horizontal strip of filter previews; when only saved filters are
 * requested and none exist, it shows a message instead. Every edit changes the overlay's
 * adjustProps in place, passes the overlay to updateCurrentState, and then asks
 * updateGraphicsForOverlay to rebuild the graphics from the original bitmap. Favourites come from
 * a view-model flow collected as state, and getFilter maps the overlay's stored command back to a
 * FilterModel.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views

import android.graphics.Bitmap
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evnolia.photomontage.R
import com.evnolia.photomontage.feature_montage.domain.models.FilterModel
import com.evnolia.photomontage.feature_montage.domain.models.UserSettings
import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel
import com.evnolia.photomontage.feature_montage.presentation.MainActivity
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel

@Composable
fun ChangeFilter(
    selectedSticker: WorkOpModel,
    viewModel: CreateMontageViewModel,
    refreshingFilters: Boolean,
    currentThumb: Bitmap?,
    currentOriginal: Bitmap?,
    showingSaved: Boolean = false,
) {
    val context = LocalContext.current
    // The context is cast to MainActivity, so this composable must be hosted there. Until the flow
    // first emits, favourites are read from a default UserSettings.
    val filtersState = viewModel.savedFiltersState(context as MainActivity).collectAsState(UserSettings())
    // The empty-state message appears only in saved mode with zero favourites. Saved mode with at
    // least one favourite falls through to the normal panel.
    if (showingSaved && filtersState.value.favoritesFilters.isEmpty()) {
        Column(
            modifier = Modifier
                .padding(0.dp, 30.dp)
                .fillMaxWidth(), verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(
                imageVector = Icons.Default.Favorite,
                contentDescription = "icon no saved filters",
                tint = Color.White
            )
            Text(
                text = stringResource(id = R.string.saved_filters_displayed_here), modifier = Modifier.padding(0.dp, 6.dp),
                fontSize = 14.sp
            )
        }
    } else {
        Row(
            verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceAround
        ) {
            Box(
                modifier = Modifier.width(
                    (LocalConfiguration.current.screenWidthDp*0.85).dp
                )
            ) {
                // Intensity runs from 0 to 100 and resets to 100. The order inside onChange
                // matters: the value is written into adjustProps first, so the state update and
                // the overlay rebuild both see the new intensity.
                CustomSeekBar(
                    value = selectedSticker.adjustProps.filterIntensity,
                    titleId = R.string.intensity,
                    range = 0f..100f,
                    defaultValue = 100f,
                    showDegrees = false,
                    showIntegerValue = true,
                    onChange = { value ->
                        selectedSticker.adjustProps.changeFilterIntensity(value)
                        viewModel.updateCurrentState(selectedSticker)
                        viewModel.updateGraphicsForOverlay(selectedSticker, currentOriginal)
                    },
                    addingEndPadding = true,
                )
            }
            IconButton(
                onClick = {
                    getFilter(selectedSticker)?.let {
                        // Toggles the favourite state of the filter matching the overlay's current
                        // command. When no known filter matches, getFilter returns the "none"
                        // filter, so that filter is the one toggled.
                        viewModel.toggleFilterAsFavorite(
                            context,
                            it
                        )
                    }
                },
                content = {
                    val filterIsSaved = filtersState.value.favoritesFilters.any {
                        // A filter counts as saved when any favourite has the same code. The heart
                        // icon changes as soon as filtersState emits a new list.
                        it.code == getFilter(selectedSticker).code
                    }
                    Icon(
                        imageVector = if (filterIsSaved) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                        contentDescription = "Save filter in favorites", tint = Color.White
                    )
                },

                )
        }
        // While filters are refreshing, a centred spinner takes the place of the whole preview
        // strip.
        if (refreshingFilters) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
            ) {
                CircularProgressIndicator(
                    modifier = Modifier
                        .size(50.dp)
                        .padding(10.dp)
                        .align(Alignment.Center)
                )
            }
        } else {

            LazyRow(
                modifier = Modifier.fillMaxWidth()
            ) {
                // The item count and the lookup on the next line use the same source, chosen by
                // showingSaved, so every index stays within that list.
                items(count = if (showingSaved) filtersState.value.favoritesFilters.size else FilterModel.list().size) {
                    val filterModel =
                        if (showingSaved) filtersState.value.favoritesFilters[it] else FilterModel.list()[it]
                    Box(modifier = Modifier
                        .clickable {
                            // Tapping a preview follows the same order as the slider: change the
                            // filter, record the state, then rebuild the overlay from
                            // currentOriginal.
                            selectedSticker.adjustProps.changeFilter(filterModel)
                            viewModel.updateCurrentState(selectedSticker)
                            viewModel.updateGraphicsForOverlay(selectedSticker, currentOriginal)
                        }
                        .padding(10.dp, 0.dp)) {
                        // Each preview is drawn from currentThumb, which may be null, rather than
                        // from the full-size original.
                        FilterItemView(selectedSticker = selectedSticker, currentFilter = filterModel, bitmap = currentThumb)
                    }

                }
            }
        }
    }
}

// Falls back to the "none" filter when the overlay's command matches no known filter.
fun getFilter(overlay: WorkOpModel): FilterModel {
    // Matches on command. If several filters share a command, the first one in FilterModel.list()
    // wins.
    return FilterModel.list().firstOrNull { it.command == overlay.adjustProps.filter }
        ?: FilterModel.none()
}
