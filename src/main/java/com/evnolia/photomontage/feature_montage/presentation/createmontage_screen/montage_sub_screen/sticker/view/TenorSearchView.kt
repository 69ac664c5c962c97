/*
 * Builds the Compose panel for finding Tenor stickers or GIFs and adding one to the montage. The
 * search text, the sticker/GIF choice, the trending and search result lists and the loading flag
 * all come from TenorViewModel's state, and user input is sent back to it. A two-column staggered
 * grid shows either the trending list or the search results, and reaching the end of the visible
 * grid requests more results. Tapping a thumbnail hands it to TenorViewModel and opens
 * DownloadGifDialog, whose completion passes the result to CreateMontageViewModel.addImage and
 * then calls onGifAdded.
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
import androidx.compose.foundation.lazy.staggeredgrid.items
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage
import coil.decode.ImageDecoderDecoder
import coil.request.CachePolicy
import coil.request.ImageRequest

import com.evnolia.photomontage.R
import com.evnolia.photomontage.feature_montage.presentation.commons.RadioWithText
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.OnlineGifModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.TenorViewModel
import com.evnolia.photomontage.feature_montage.presentation.dialog.DownloadGifDialog
import com.evnolia.photomontage.feature_montage.utility.ToastUtility

import kotlinx.coroutines.launch

/**
 * tenorViewModel supplies the state and takes the actions, viewModel receives the finished image,
 * and onGifAdded runs after each image is added, before the toast.
 */
@Composable
fun TenorSearchView(
    tenorViewModel: TenorViewModel,
    viewModel: CreateMontageViewModel,
    onGifAdded: () -> Unit
) {

    // A fixed height gives the Column, and so the fillMaxSize grids inside it, a bounded height,
    // for example 800dp of screen height gives 0.65 × 800 = 520dp.
    val height: Dp = (LocalConfiguration.current.screenHeightDp * 0.65f).dp
    // Each grid has its own scroll state, remembered outside the if/else that picks the grid, so
    // switching between trending and search keeps each list's position.
    val trendingListState = rememberLazyStaggeredGridState()
    val searchingListState = rememberLazyStaggeredGridState()
    val hapticFeedback = LocalHapticFeedback.current
    val context = LocalContext.current

    // Everything below reads this one snapshot of the view-model state.
    val state = tenorViewModel.state.value

    val scope = rememberCoroutineScope()

    val focusManager = LocalFocusManager.current

    // Uses remember, not rememberSaveable, so the dialog flag survives recomposition but not an
    // activity recreation.
    var gifSelectedDialog by remember { mutableStateOf(false) }

    // Dismissing cancels any pending download before hiding the dialog, and onDone forwards the
    // dialog's result to addImage with the context.
    if (gifSelectedDialog)
        DownloadGifDialog(
            onDismiss = {
                tenorViewModel.cancelDownload()
                gifSelectedDialog = false
            }, onDone = {
                viewModel.addImage(it, context)
                onGifAdded()
                ToastUtility.show(context, R.string.image_added)
            }, tenorViewModel = tenorViewModel
        )

    // The key is the Boolean condition, so the effect restarts only when the condition flips.
    // Reaching the end flips it to true and loads once, and new items make it false again, which
    // re-arms it for the next end. The effect also runs when the key turns false, which is why the
    // condition is checked again inside. An empty or fully visible trending grid also cannot
    // scroll forward, so it triggers a load as soon as it is shown.
    LaunchedEffect(key1 = !trendingListState.canScrollForward && state.showingTrending) {
        if (!trendingListState.canScrollForward && state.showingTrending) {
            // Haptics go through a separate launch so that they don't wait in the effect's own
            // coroutine, which then suspends in animateScrollBy.
            scope.launch {
                // Vibrate phone
                hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
            }

            // Load more data
            tenorViewModel.loadMoreResults()
            // Scroll back a little from the end
            trendingListState.animateScrollBy(value = -20f)
        }
    }

    // Same end-of-list loading as above, but for the search grid, active only while search results
    // are shown.
    LaunchedEffect(key1 = !searchingListState.canScrollForward && !state.showingTrending) {
        if (!searchingListState.canScrollForward && !state.showingTrending) {
            scope.launch {
                // Vibrate phone
                hapticFeedback.performHapticFeedback(HapticFeedbackType.LongPress)
            }

            // Load more data
            tenorViewModel.loadMoreResults()
            // Scroll back a little from the end
            searchingListState.animateScrollBy(value = -20f)
        }
    }

    Column(
        modifier = Modifier.height(height),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // 1) The search bar
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Min)
                .padding(bottom = 2.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {

            // Each keystroke only updates the stored search string, and a query runs only from the
            // keyboard's Search action or the Search button. Clearing also only empties the string
            // without searching.
            TextField(
                value = state.tenorSearch,
                onValueChange = { value ->
                    tenorViewModel.changeSearchString(value)
                },
                modifier = Modifier
                    .padding(horizontal = 12.dp, vertical = 6.dp)
                    .weight(3f),
                label = { Text(text = "Search Tenor Stickers/Gif") },
                trailingIcon = {
                    IconButton(
                        onClick = {
                            tenorViewModel.changeSearchString("")
                        },
                        content = { Icon(imageVector = Icons.Default.Clear, contentDescription = "") }
                    )
                },
                keyboardOptions = KeyboardOptions(
                    imeAction = ImeAction.Search
                ),
                keyboardActions = KeyboardActions(onSearch = {
                    tenorViewModel.search()
                    focusManager.clearFocus()
                }),
                shape = RoundedCornerShape(10.dp),
                colors = TextFieldDefaults.textFieldColors(
                    focusedIndicatorColor = Color.Transparent,
                    unfocusedIndicatorColor = Color.Transparent,
                    disabledIndicatorColor = Color.Transparent
                )
            )

            // The weights split the row's width 3:1 between field and button, and the row's
            // IntrinsicSize.Min height lets fillMaxHeight match the button to the text field.
            Button(
                onClick = {
                    tenorViewModel.search()
                    focusManager.clearFocus()
                },
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .padding(horizontal = 4.dp, vertical = 8.dp),
                content = { Text(text = "Search", textAlign = TextAlign.Center) }
            )

        }

        //2) Radio Button to switch search between Stickers or GIFS
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 8.dp),
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.Top
        ) {
            // The two radios read the same flag, one negated, so exactly one of them is selected.
            RadioWithText(
                selected = state.searchingStickers,
                text = stringResource(id = R.string.stickers),
                onTap = {
                    tenorViewModel.searchingSticker(true)
                }
            )

            RadioWithText(
                selected = !state.searchingStickers,
                text = stringResource(id = R.string.gifs),
                onTap = {
                    tenorViewModel.searchingSticker(false)
                }
            )
        }

        // 3) GIF List
        if (state.refreshResultView)
            // While a refresh is in progress the spinner replaces both grids.
            CircularProgressIndicator()
        else {
            // Only one grid is composed at a time, chosen by showingTrending, which also decides
            // which end-of-list effect can fire.
            if (state.showingTrending) {
                LazyVerticalStaggeredGrid(
                    columns = StaggeredGridCells.Fixed(2),
                    modifier = Modifier.fillMaxSize(),
                    state = trendingListState,
                    verticalItemSpacing = 10.dp,
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {

                    // Items are addressed by index with no keys, so an item's identity in the grid
                    // is its position in trendingGifs.
                    items(state.trendingGifs.size) { index ->
                        val currentItem = state.trendingGifs[index]
                        // The selection is passed to TenorViewModel before the dialog flag is set,
                        // so the dialog opens after that call has returned.
                        gifItem(item = currentItem, onTap = {
                            tenorViewModel.selectedGifForDownload(
                                gif = currentItem,
                                context = context
                            )
                            gifSelectedDialog = true
                        })
                    }
                }
            } else {
                LazyVerticalStaggeredGrid(
                    columns = StaggeredGridCells.Fixed(2),
                    modifier = Modifier.fillMaxSize(),
                    state = searchingListState,
                    verticalItemSpacing = 10.dp,
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {

                    // Search results follow the same by-index layout as the trending grid, read
                    // from searchingGifs.
                    items(state.searchingGifs.size) { index ->
                        val currentItem = state.searchingGifs[index]
                        gifItem(item = currentItem, onTap = {
                            tenorViewModel.selectedGifForDownload(
                                gif = currentItem,
                                context = context
                            )
                            gifSelectedDialog = true
                        })
                    }
                }
            }
        }
    }
}

/**
 * Shows one result as a square thumbnail loaded from item.preview. ImageDecoderDecoder lets Coil
 * decode animated images, and the disk cache keeps previews that have already been fetched.
 */
@Composable
fun gifItem(item: OnlineGifModel, onTap: () -> Unit) {

    // The side is a quarter of the screen width, for example 400dp gives 0.25 × 400 = 100dp,
    // whatever the width of the grid column.
    val size: Dp = (LocalConfiguration.current.screenWidthDp * 0.25f).dp
    val context = LocalContext.current

    AsyncImage(
        model = ImageRequest.Builder(context)
            .data(item.preview)
            .decoderFactory(ImageDecoderDecoder.Factory())
            .diskCachePolicy(CachePolicy.ENABLED)
            .build(),
        contentDescription = "Item image preview",
        modifier = Modifier
            .size(size)
            .clickable {
                onTap()
            },
    )
}
