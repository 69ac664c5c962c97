/*
 * Draws a clickable bottom sheet icon that calls onClick when tapped. It shows a close cross when
 * showingCloseIcon is true and a back arrow otherwise.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views

import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha

@Composable
fun BottomSheetBackButton(
    modifier: Modifier = Modifier.alpha(1.0f),
    showingCloseIcon: Boolean = false,
    onClick: () -> Unit
) {
    IconButton(
        onClick = onClick,
        modifier = modifier
    ) {
        // Both icons use the same content description, so accessibility tools read the same label
        // either way.
        Icon(
            imageVector = if(showingCloseIcon) Icons.Default.Close else Icons.Default.ArrowBack,
            contentDescription = "Back Arrow"
        )
    }
}
