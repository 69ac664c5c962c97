/*
 * Shows sticker categories as pages of a horizontal pager, each page a vertically scrolling grid
 * of four stickers per row. The page index selects a category from the view model's assetsState,
 * and a tap on a sticker passes it with the current Context to viewModel.addSticker.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun HorizontalPagerView(
    pagerState: PagerState,
    viewModel: CreateMontageViewModel
){
    // The state is read once per composition of this function, and every page reads from that same
    // snapshot.
    val state = viewModel.assetsState.value

    HorizontalPager(state = pagerState) { page ->
        val category = state.sortedStickers[page]

        val configuration = LocalConfiguration.current
        val screenWidth = configuration.screenWidthDp
        val spanCount = 4
        // Integer division in dp; a 360 dp wide screen gives 90, so each sticker box is 74 by 82
        // dp.
        val imageSize = screenWidth / spanCount
        val context = LocalContext.current

        LazyColumn(modifier = Modifier
            .height((configuration.screenHeightDp * 0.32).dp)
            .padding(top = 4.dp)) {
            // Ten stickers chunk into rows of 4, 4 and 2.
            items(state.getStickersForCategory(category).chunked(spanCount)) { imageGroup ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = if (imageGroup.size < spanCount)
                        Arrangement.Start else Arrangement.SpaceAround
                ) {
                    imageGroup.forEach { sticker ->
                        AsyncImage(
                            model = sticker,
                            modifier = Modifier
                                .size(
                                    width = (imageSize - 16).dp,
                                    height = (imageSize - 8).dp
                                )
                                .padding(horizontal = 8.dp, vertical = 4.dp)
                                .clickable { viewModel.addSticker(sticker, context) },
                            contentDescription = ""
                        )
                    }
                }
            }
        }
    }
}
