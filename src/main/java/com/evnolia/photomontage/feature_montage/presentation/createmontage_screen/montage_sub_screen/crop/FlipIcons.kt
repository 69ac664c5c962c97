/*
 * Both flip icons draw the same white Flip vector. The vertical icon is the horizontal one turned
 * 90 degrees, and each has its own content description.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.crop

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Flip
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color

@Composable
fun FlipHorizontalIcon() {
    Icon(imageVector = Icons.Default.Flip, contentDescription = "flip horizontally", tint = Color.White)
}

@Composable
fun FlipVerticalIcon() {
    // Rotating by 90 degrees turns the left-right mirror glyph into an up-down one.
    Icon(
        imageVector = Icons.Default.Flip,
        contentDescription = "flip vertically",
        modifier = Modifier.rotate(90f),
        tint = Color.White
    )
}
