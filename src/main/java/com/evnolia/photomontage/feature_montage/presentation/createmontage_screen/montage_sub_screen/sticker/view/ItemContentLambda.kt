/*
 * Renders one segmented subject from a captured list as a square, tappable image in a lazy row.
 * StickerItemsBuilder creates one instance per build and calls it with indexes from zero up to the
 * list size minus one. Each tap hands the tapped subject to SelectSubjectAction.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.StickerViewModel
import com.google.mlkit.vision.segmentation.subject.Subject

class ItemContentLambda(
    private val items: List<Subject>,
    private val context: Context,
    private val haptic: HapticFeedback,
    private val stickerViewModel: StickerViewModel,

    private val openDialogForSelection: MutableState<Pair<Boolean, String>>
) {

    // Shows one found subject; tapping it selects that subject
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Indexes the list captured at construction, so an index beyond its size throws
        // IndexOutOfBoundsException.
        val item = items[index]
        // Each side is one fifth of the screen width in dp, so a 400 dp screen gives 80 dp.
        // Padding comes after clickable, so the whole box stays tappable.
        AsyncImage(model = ImageRequest.Builder(context).data(item.bitmap).build(),
            contentDescription = "Image of found subject",
            modifier = Modifier
                .height((LocalConfiguration.current.screenWidthDp * 0.2).dp)
                .width((LocalConfiguration.current.screenWidthDp * 0.2).dp)
                .clickable(
                    onClick = SelectSubjectAction(haptic, stickerViewModel, openDialogForSelection, item)
                )
                .padding(horizontal = 4.dp)
        )
    }
}
