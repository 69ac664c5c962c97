/*
 * Fills a lazy row with text gradient choices: a clear button first, then one tappable swatch per
 * remaining gradient. Each tap builds a fresh action around the shared view model and selected
 * sticker and runs it at once, so no action object is kept between taps.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel
import com.evnolia.photomontage.feature_montage.utility.Constants
import com.evnolia.photomontage.feature_montage.utility.getColor

internal class TextEditViewGradientRow(
    private val viewModel: CreateMontageViewModel,
    private val selectedSticker: WorkOpModel
) :
    (LazyListScope) -> Unit {
    override fun invoke(lazyRow: LazyListScope) {
        // There is one item per array entry, but index 0 is taken by the clear button, so the
        // array's first entry is never drawn; with 5 entries the row shows one clear button and 4
        // swatches.
        lazyRow.items(Constants.TEXT_GRADIENTS_ARRAY.size) { currentIndex ->
            if (currentIndex == 0) {
                // clear gradient color option
                Box(
                    modifier = Modifier
                        .size(40.dp)
                        .padding(2.dp)
                        .clip(CircleShape)
                        .background(Color.DarkGray)
                        .clickable {
                            // Runs the reapply action for this sticker; the object is built and
                            // invoked within the same click.
                            ReapplyColorAction(viewModel, selectedSticker)()
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = "remove text gradient",
                        modifier = Modifier.size(25.dp)
                    )
                }
            } else {
                val textGradient = Constants.TEXT_GRADIENTS_ARRAY[currentIndex]
                // Each string in the gradient is converted with getColor into a Color and spread
                // left to right across the swatch.
                val gradientBrush = Brush.horizontalGradient(
                    colors = textGradient.map { Color(it.getColor()) }
                )

                // A size of 40dp followed by 2dp padding leaves a 36dp drawing area, the same as
                // the clipped gray circle of the clear button.
                Canvas(
                    modifier = Modifier
                        .size(40.dp)
                        .padding(2.dp)
                        .clickable {
                            // Captures this item's gradient, so each swatch applies only its own
                            // colors.
                            ApplyGradientColors(viewModel, selectedSticker, textGradient)()
                        },
                    onDraw = DrawBrushCircle(gradientBrush)
                )
            }
        }
    }
}
