/*
 * Defines a reusable composable lambda that draws the Material filled Close icon.
 */
package com.evnolia.photomontage.feature_montage.presentation.main_screen

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable

/**
 * The contentDescription is the label screen readers announce for this icon.
 */
val closeModalIcon: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Close, contentDescription = "Close modal icon")
}
