/*
 * Builds a sticker picker panel that shows a Pixabay trending grid or a search-results grid, with
 * a search bar and a photos/illustrations toggle above it. Everything it draws comes from the
 * snapshot of pixabayViewModel.state read on each recomposition. User actions (typing, searching,
 * toggling, tapping a tile, reaching a grid's end) are forwarded to that view model. Tapping a
 * tile asks the view model to prepare the download and then opens DownloadImageDialog. When that
 * dialog finishes, the image is handed to CreateMontageViewModel.addImage and the caller's
 * onImageAdded runs. The local imageSelection flag is the only state this composable owns itself.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view

import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.rememberLazyStaggeredGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Button
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.decode.ImageDecoderDecoder
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.evnolia.photomontage.R
import com.evnolia.photomontage.feature_montage.presentation.commons.RadioWithText
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.OnlinePixabayModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.PixabayViewModel
import com.evnolia.photomontage.feature_montage.presentation.dialog.DownloadImageDialog
import com.evnolia.photomontage.feature_montage.utility.ToastUtility
import kotlinx.coroutines.launch

/**
 * Composable function that provides a view for searching and displaying trending stickers from Pixabay API.
 *
 * @param pixabayViewModel A view model that handles the interaction with Pixabay API and the search
 * state of the sticker.
 * @param viewModel A view model that handles the state of the creation activity.
 * @param onImageAdded Callback to be executed when an image is added to the collection.
 */
@Composable
fun PixabaySearchView(
    pixabayViewModel: PixabayViewModel,
    viewModel: CreateMontageViewModel,
    onImageAdded: () -> Unit
) {
    // Calculate the view height
    val viewHeight = (LocalConfiguration.current.screenHeightDp * 0.65f).dp

    // State for image trending and searching results
    val trendingState = rememberLazyStaggeredGridState()
    // The two grids keep separate scroll states, so switching between trending and search results
    // restores each list's own position instead of sharing one offset.
    val searchingState = rememberLazyStaggeredGridState()

    // Other utility values
    val interval = 10f
    // Vertical spacing unit in dp, used whole for the toggle row's bottom padding and the button's
    // vertical padding, and divided by four (2dp) under the search bar.
    val vInterval = 8f
    val hapticFeedback = LocalHapticFeedback.current
    val context = LocalContext.current
    // Read once per recomposition; every branch below uses this same snapshot, so a state change
    // redraws the whole panel.
    val state = pixabayViewModel.state.value
    val scope = rememberCoroutineScope()
    val focusManager = LocalFocusManager.current

    // State to control if the image selection dialog is shown
    var imageSelection by remember { mutableStateOf(false) }

    // Render Download image dialog as needed
    if (imageSelection) {
        // The dialog is shown while imageSelection is true. Dismissing it cancels the pending
        // download and hides it. On completion, the image is added to the montage, onImageAdded
        // runs and a confirmation toast is shown.
        DownloadImageDialog(
            onDismiss = {
                pixabayViewModel.cancelDownload()
                imageSelection = false
            },
            onDone = {
                viewModel.addImage(it, context)
                onImageAdded()
                ToastUtility.show(context, R.string.image_added)
            },
            pixabayViewModel
        )
    }

    // Monitoring for scrolling in trending photos and loading more images if needed
    LaunchedEffect(!trendingState.canScrollForward && state.showingTrending) {
        // The effect is keyed on the combined boolean, so it restarts only when that value flips.
        // The condition is re-checked because the effect also runs on first composition with a
        // false key. An empty trending grid cannot scroll forward, so this also fires once as soon
        // as trending is shown.
        if (!trendingState.canScrollForward && state.showingTrending) {
            scope.launch { hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress) }
            // Requests the next page for whichever list the view model is currently showing.
            pixabayViewModel.loadMoreResults()
            // Scrolls back 20 pixels so the grid is no longer at its end. That flips the key to
            // false, letting the next time the user reaches the bottom trigger another load.
            trendingState.animateScrollBy(-20f)
        }
    }

    // Monitoring for scrolling in searching photos and loading more images if needed
    LaunchedEffect(!searchingState.canScrollForward && !state.showingTrending) {
        // Mirror of the trending check, applied to the search grid only while search results are
        // displayed.
        if (!searchingState.canScrollForward && !state.showingTrending) {
            scope.launch { hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress) }
            pixabayViewModel.loadMoreResults()
            searchingState.animateScrollBy(-20f)
        }
    }

    // Layout elements of the Pixabay sticker search view
    Column(
        modifier = Modifier.height(viewHeight),
        Arrangement.Top,
        Alignment.CenterHorizontally
    ) {

        // Search bar row
        Row(
            Modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Min)
                .padding(bottom = vInterval.dp / 4),
            Arrangement.Start,
            Alignment.CenterVertically
        ) {
            // The field's text is state.tenorSearch, and every edit is pushed back through
            // changeSearchString. Typing alone updates only the query; a search is started by the
            // keyboard action or the button.
            TextField(value = state.tenorSearch,
                onValueChange = {
                    pixabayViewModel.changeSearchString(it)
                },
                Modifier
                    .padding(horizontal = 12.dp, vertical = 6.dp)
                    .weight(3f),
                label = { Text("Search") },
                trailingIcon = {
                    IconButton(onClick = { pixabayViewModel.changeSearchString("") }) {
                        // Clearing empties the query through the same path as typing, without
                        // starting a new search or changing the grid.
                        Icon(Icons.Filled.Clear, "Clearing the text")
                    }
                },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(
                    onSearch = {
                        pixabayViewModel.search()
                        focusManager.clearFocus()
                    }
                ),
                shape = RoundedCornerShape(interval.dp),
                colors = TextFieldDefaults.textFieldColors(
                    focusedIndicatorColor = Color.Transparent,
                    unfocusedIndicatorColor = Color.Transparent,
                    disabledIndicatorColor = Color.Transparent
                )
            )

            // The button has weight 1 against the field's 3, so it takes a quarter of the row's
            // remaining width. Because the row uses IntrinsicSize.Min height, fillMaxHeight makes
            // it match the field's height.
            Button(onClick = {
                pixabayViewModel.search()
                focusManager.clearFocus()
            },
                Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .padding(horizontal = 4.dp, vertical = vInterval.dp)
            ) {
                // Runs the same search as the keyboard's search action and also drops focus so the
                // soft keyboard closes.
                Icon(Icons.Filled.Search, "Search Pixabay sticker")
            }
        }

        // Photo type selection row
        Row(
            Modifier
                .fillMaxWidth()
                .padding(bottom = vInterval.dp),
            Arrangement.SpaceAround, Alignment.Top
        ) {
            // Both options derive from the single flag state.searchingPhotos, so exactly one is
            // ever selected. Tapping one passes true for photos.
            RadioWithText(
                selected = state.searchingPhotos,
                text = stringResource(R.string.photos),
                onTap = { pixabayViewModel.searchingSticker(true) }
            )
            // Passes false, which selects illustrations.
            RadioWithText(
                selected = !state.searchingPhotos,
                text = stringResource(R.string.illustrations),
                onTap = { pixabayViewModel.searchingSticker(false) })
        }

        // Checking if the view is ready and if it's showing search results
        if (state.refreshResultView) {
            // While a refresh is pending, the spinner replaces the grid entirely, so neither grid
            // state is attached and no load-more effect can see the end of a list.
            CircularProgressIndicator()
        } else {
            // showingTrending picks which list and scroll state are shown. The load-more effects
            // check the same flag, so only the visible grid can request more.
            if (state.showingTrending) {
                // Two fixed columns with 10dp gaps both ways; staggered layout lets tiles of
                // different heights pack without row alignment.
                LazyVerticalStaggeredGrid(
                    StaggeredGridCells.Fixed(2),
                    Modifier.fillMaxSize(),
                    trendingState,
                    verticalItemSpacing = interval.dp,
                    horizontalArrangement = Arrangement.spacedBy(interval.dp)
                ) {
                    // Items are indexed into the state snapshot's list, so a page appended by
                    // loadMoreResults shows up on the next recomposition.
                    items(state.trendingGifs.size) { index ->
                        val item = state.trendingGifs[index]
                        imagePixabayItem(item) {
                            // The download is set up before the dialog flag is raised, so the
                            // dialog opens with this item already selected in the view model.
                            pixabayViewModel.selectedImageForDownload(item, context)
                            imageSelection = true
                        }
                    }
                }
            } else {
                LazyVerticalStaggeredGrid(
                    StaggeredGridCells.Fixed(2),
                    Modifier.fillMaxSize(),
                    searchingState,
                    verticalItemSpacing = interval.dp,
                    horizontalArrangement = Arrangement.spacedBy(interval.dp)
                ) {
                    items(state.searchingGifs.size) { index ->
                        val item = state.searchingGifs[index]
                        // Same tap flow as the trending grid, applied to a search result.
                        imagePixabayItem(item) {
                            pixabayViewModel.selectedImageForDownload(item, context)
                            imageSelection = true
                        }
                    }
                }
            }
        }
    }
}

/**
 * Composable function to display each image on the staggered grid.
 *
 * @param item The data model for the image to display.
 * @param onTap Callback to be executed when the user clicks on the image.
 */
@Composable
fun imagePixabayItem(item: OnlinePixabayModel, onTap: () -> Unit) {
    // Tiles are a fixed square a quarter of the screen width: a 400dp-wide screen gives 100 by
    // 100dp tiles.
    val size = (LocalConfiguration.current.screenWidthDp * 0.25f).dp
    val context = LocalContext.current
    // Loads the small preview URL rather than the full image. The ImageDecoderDecoder factory lets
    // Coil decode animated formats through Android's ImageDecoder. Disk caching lets previews
    // scrolled back into view reload without another network fetch.
    val request = ImageRequest.Builder(context)
        .data(item.preview)
        .decoderFactory(ImageDecoderDecoder.Factory())
        .diskCachePolicy(CachePolicy.ENABLED)
        .build()

    // The whole tile is clickable and forwards to onTap; the tile has no selection or loading
    // indicator of its own.
    AsyncImage(
        model = request,
        "Item image preview",
        Modifier
            .size(size, size)
            .clickable { onTap() }
    )
}
