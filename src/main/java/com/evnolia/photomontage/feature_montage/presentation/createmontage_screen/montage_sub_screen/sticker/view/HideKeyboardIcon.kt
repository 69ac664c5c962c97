/*
 * Composable that draws the keyboard-hide icon and, when tapped, clears focus through the passed
 * FocusManager, which in Compose normally dismisses the software keyboard of a focused text field.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view

import androidx.compose.foundation.clickable
import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardHide
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager

@Composable
fun HideKeyboardIcon(focusManager: FocusManager) {
    Icon(
        imageVector = Icons.Default.KeyboardHide,
        contentDescription = "Hide keyboard icon",
        modifier = Modifier.clickable {
            focusManager.clearFocus()
        }
    )
}
