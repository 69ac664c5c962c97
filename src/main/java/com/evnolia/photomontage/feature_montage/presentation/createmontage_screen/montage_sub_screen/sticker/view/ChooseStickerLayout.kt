/*
 * Shows the sticker-source picker inside the montage bottom sheet, switching between a choice of
 * two buttons, a paged grid of local sticker categories and a Tenor GIF search. A single local
 * AddStickerStep value decides what the header row and the body show. Both the header back button
 * and the system back gesture follow one rule: from a source they return to the choice, and from
 * the choice they close the sticker section by handing StickerViewModel a fresh
 * StickerScreenState. The local tab row and pager share one pager state built from the sorted
 * sticker categories in CreateMontageViewModel.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.Icon
import androidx.compose.material.Tab
import androidx.compose.material.TabRow
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.EmojiEmotions
import androidx.compose.material.icons.filled.Gif
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.evnolia.photomontage.R
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.StickerScreenState
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.StickerViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.TenorViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.getVectorForStickerCategory
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views.BottomSheetBackButton
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views.ButtonWithText
import kotlinx.coroutines.launch

@Composable
fun ChooseStickerLayout(
    viewModel: CreateMontageViewModel,
    stickerViewModel: StickerViewModel
) {
    // Set method state, so if the user choose local or Tenor sticker it is shown on the screen a proper view
    var addStickerMethodState by remember {
        // Kept with remember, so the step survives recomposition but starts again at NONE whenever
        // this layout re-enters composition, which always shows the two source buttons first.
        mutableStateOf(AddStickerStep.NONE)
    }
    //Attach pager state for local asset and his scope
    val pagerState = rememberPagerState { viewModel.assetsState.value.sortedStickers.size }
    // The scope belongs to this composition, so a running tab scroll animation is cancelled when
    // the layout leaves the screen.
    val coroutineScope = rememberCoroutineScope()

    val configuration      = LocalConfiguration.current
    // Each source button is given half of this width, so both fit on one row. For example, a 400dp
    // screen gives 396dp, which makes each button 198dp before its 4dp padding.
    val screenWidth        = configuration.screenWidthDp.dp * 0.99f

    // Obtained through Hilt from the nearest ViewModelStoreOwner and passed down to the Tenor
    // search view, together with the montage view model.
    val tenorViewModel: TenorViewModel = hiltViewModel()

    /**
     * Override onBackPressed event to:
     * - Go back to bottom bar screen (Sticker, Text, ecc.)
     * - If user is in local asset or Tenor we go back to the sticker source selection
     */
    BackHandler(true) {
        // The handler is always enabled, so while this layout is shown it takes every back press.
        // It applies the same two-level rule as the header back button below.
        if (addStickerMethodState == AddStickerStep.NONE) stickerViewModel.changeSection(
            StickerScreenState()
        ) else addStickerMethodState = AddStickerStep.NONE
    }


    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {


        // Set sticker back button, and in case of sticker in local assets set local asset selection layout
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (addStickerMethodState == AddStickerStep.NONE)
                // At the top step the button shows a close icon and leaves the sticker section
                // entirely.
                BottomSheetBackButton(showingCloseIcon = true) { stickerViewModel.changeSection(StickerScreenState()) }
            else {
                // Inside a source, the button shows a back icon and only resets the step, so the
                // user returns to the source choice.
                BottomSheetBackButton(showingCloseIcon = false) { addStickerMethodState =
                    AddStickerStep.NONE
                }
                // The header is chosen by the outer check. LOCAL_ASSET gets category tabs, and the
                // only other possible step here, TENOR, gets the attribution image.
                if (addStickerMethodState == AddStickerStep.LOCAL_ASSET) {
                    TabRow(
                        selectedTabIndex = pagerState.currentPage

                    ) {
                        // Tabs are created in the same order as the sorted list, so a tab's index
                        // is also its pager page index.
                        viewModel.assetsState.value.sortedStickers.forEachIndexed { index, item ->
                            Tab(
                                selected = pagerState.currentPage == index,
                                onClick = {
                                    coroutineScope.launch {
                                        // animateScrollToPage suspends, so it must run in a
                                        // coroutine and cannot be called directly from the click
                                        // callback.
                                        pagerState.animateScrollToPage(index)
                                    }
                                },
                                text = {
                                    Icon(
                                        imageVector = getVectorForStickerCategory(item),
                                        contentDescription = "Tab icon",
                                        Modifier.size(16.dp)
                                    )
                                }
                            )
                        }
                    }
                } else {
                    // Tenor attribution is shown in the header for as long as the Tenor search is
                    // open.
                    Image(
                        painter = painterResource(id = R.drawable.tenor_attribution),
                        contentDescription = "Tenor attribution",
                        modifier = Modifier.height(18.dp)
                    )
                }

            }
        }


        // The body follows the same step value as the header, so the header and body always change
        // together.
        when (addStickerMethodState) {
            // If values is NONE show different ways of adding sticker (Local asset, Tenor)
            AddStickerStep.NONE -> {

                // Set addStickerMethodState actions from ButtonWithText
                Row(
                    modifier = Modifier.padding(
                        horizontal = 8.dp
                    ),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // Local asset sticker button
                    ButtonWithText(
                        modifier = Modifier
                            .width(screenWidth * 0.5f)
                            .fillMaxWidth()
                            .padding(4.dp, 4.dp),
                        iconVector = Icons.Default.EmojiEmotions,
                        textId = R.string.local_sticker,
                        enabled = true,
                        onTap = {
                            addStickerMethodState = AddStickerStep.LOCAL_ASSET
                        }
                    )

                    // Tenor sticker button
                    ButtonWithText(
                        modifier = Modifier
                            .width(screenWidth * 0.5f)
                            .fillMaxWidth()
                            .padding(4.dp, 4.dp),
                        iconVector = Icons.Default.Gif,
                        textId = R.string.gif_search,
                        enabled = true,
                        onTap = {
                            addStickerMethodState = AddStickerStep.TENOR
                        }
                    )
                }
            }

            AddStickerStep.TENOR -> {
                // Runs the GIF search with its own view model and also receives the montage view
                // model.
                TenorSearchView(tenorViewModel,viewModel) {}
            }

            AddStickerStep.LOCAL_ASSET -> {

                // Receives the same pager state as the tab row above, which keeps swipes and tab
                // selection in step.
                HorizontalPagerView(
                    pagerState,
                    viewModel
                )
            }

            else -> {}
        }
    }


}
