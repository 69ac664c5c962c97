/*
 * Draws a 32 dp round colour swatch that reports taps through onClick and marks the selected state
 * with a 2 dp accent border.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.evnolia.photomontage.ui.theme.accent

/**
 * Round swatch filled with color; the selected one gets an accent border.
 */
@Composable
fun ButtonWithBackgroundColor(
    color: Color,
    elevation: Dp,
    selected: Boolean,
    onClick: () -> Unit
) {
    // The Card has no content, so its background colour is the whole swatch. Because clickable
    // comes after padding and size, only the 32 dp square inside the 4 dp padding responds to
    // taps, and each swatch takes 40 dp of layout.
    Card(
        modifier = Modifier
            .padding(4.dp)
            .size(32.dp)
            .clickable(onClick = onClick),
        shape = CircleShape,
        backgroundColor = color,
        border = if (selected) BorderStroke(2.dp, accent) else null,
        elevation = elevation
    ) {}
}
