/*
 * Draws a horizontally scrolling strip with one tappable cell for each CropRatioModel value.
 * Tapping a cell passes that value to cropViewModel.changeCropRatio. The RESET value is shown as
 * an icon. Every other value is shown as a CropRatioItem Android view, set up from the base
 * overlay bitmap's size. The icon tint, the caption colour and each item's selected state all come
 * from cropViewModel.isRatioSelected when the strip is drawn.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.crop.view

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.crop.CropViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.crop.models.CropRatioModel
import com.evnolia.photomontage.feature_montage.utility.getDimes
import com.evnolia.photomontage.ui.theme.accent
import android.util.SizeF

@Composable
fun CropRatioSelectorView(viewModel: CreateMontageViewModel, cropViewModel: CropViewModel) {
    val density = LocalDensity.current
    // Converts the 30dp cell size to pixels for CropRatioItem, which works in pixels. At a density
    // of 3.0 this gives 90px, which matches the 30dp size of the AndroidView.
    val shapeItemSize = with(density) { 30.dp.toPx() }

    LazyRow(modifier = Modifier.fillMaxWidth()) {
        // The item count is the number of enum entries, and index i picks the entry at that
        // position, so the cells appear in declaration order.
        items(CropRatioModel.values().size) { i ->
            val ratio = CropRatioModel.values()[i]
            
            Column(
                modifier = Modifier
                    .width(IntrinsicSize.Max)
                    .padding(horizontal = 10.dp, vertical = 6.dp)
                    .clickable { cropViewModel.changeCropRatio(ratio) },
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // RESET is checked first because only the other ratios carry a shape for
                // CropRatioItem to draw.
                when (ratio) {
                    CropRatioModel.RESET -> {
                        Icon(
                            painter = painterResource(ratio.iconId),
                            contentDescription = "Reset crop icon",
                            modifier = Modifier
                                .size(30.dp)
                                .padding(2.dp),
                            tint = if (cropViewModel.isRatioSelected(ratio)) {
                                accent
                            } else {
                                Color.White
                            }
                        )
                    }
                    else -> {
                        // The factory lambda builds and initialises the view when it is first
                        // created. The trailing update lambda then passes in the current selected
                        // flag each time it runs.
                        AndroidView(modifier = Modifier.size(30.dp),
                            factory = { context ->
                                val cropRatioItemView = CropRatioItem(context)
                                val cropFrameColor = accent

                                val bitmapWidthHeight = viewModel.baseOverlay.bitmap?.let {
                                    // getDimes turns the overlay bitmap into a SizeF. When there
                                    // is no bitmap, a zero-sized SizeF is passed to initView
                                    // instead.
                                    it.getDimes()
                                } ?: SizeF(0f, 0f)

                                cropRatioItemView.initView(
                                    ratio, cropFrameColor.toArgb(),
                                    shapeItemSize, bitmapWidthHeight
                                )

                                cropRatioItemView
                            }) { updatedCropRatioItemView ->
                            updatedCropRatioItemView.updateView(
                                cropViewModel.isRatioSelected(
                                    ratio
                                )
                            )
                        }
                    }
                }

                // RESET gets an empty caption, so its textId is never looked up. The Text below is
                // still laid out, so the RESET column keeps the same caption row and padding as
                // the others.
                val textId = if (ratio != CropRatioModel.RESET) {
                    stringResource(id = ratio.textId)
                } else {
                    ""
                }

                // The caption colour uses the same selection check as the RESET icon: accent when
                // selected, white otherwise.
                Text(text = textId, modifier = Modifier.padding(vertical = 4.dp),
                    color = if (cropViewModel.isRatioSelected(ratio)) {
                        accent
                    } else {
                        Color.White
                    }, fontSize = 10.sp, textAlign = TextAlign.Center
                )
            }
        }
    }
}
