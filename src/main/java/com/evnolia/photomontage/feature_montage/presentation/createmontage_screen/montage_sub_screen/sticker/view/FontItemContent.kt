/*
 * Composable for one cell of the font grid: it looks up the font at the given index in the view
 * model's asset state, shows its name in that same font, and colours it accent when it matches the
 * sticker's current font name, white otherwise. Tapping the label runs SelectFontAction for that
 * font.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.staggeredgrid.LazyStaggeredGridItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.state.CreateMontageAssetState
import com.evnolia.photomontage.feature_montage.utility.getFile
import com.evnolia.photomontage.feature_montage.utility.getFileName
import com.evnolia.photomontage.ui.theme.accent

@Composable
internal fun LazyStaggeredGridItemScope.FontItemContent(
    index: Int,
    viewModel: CreateMontageViewModel,
    selectedSticker: WorkOpModel
) {
    // The cast is unchecked, so any other asset state type throws here; the index must fall inside
    // fontsList, which FontItemsBuilder ensures by sizing the grid from the same list.
    val s = (viewModel.assetsState.value as CreateMontageAssetState).fontsList[index]
    Box(
        modifier = Modifier.padding(vertical = 6.dp),
        contentAlignment = Alignment.Center
    ) {
        // The family is rebuilt from the file on each recomposition, so the label previews the
        // real typeface.
        val family = FontFamily(Font(s.getFile()))
        // Only the last extension is dropped: a name such as Sans.Bold.ttf is shown as Sans.Bold.
        Text(
            text = s.getFileName().substringBeforeLast("."),
            modifier = Modifier
                .padding(2.dp)
                .clickable(
                    onClick = SelectFontAction(viewModel, selectedSticker, s)
                ),
            color = if (selectedSticker.textProps.fontName == s.getFileName()) {
                accent
            } else {
                Color.White
            },
            fontSize = 16.sp,
            fontFamily = family,
            textAlign = TextAlign.Center
        )
    }
}
