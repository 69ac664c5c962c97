/*
 * Holds reusable Modifier chains for screen and bottom-bar layout. Each function builds a new
 * chain, so callers can append more modifiers without affecting other users.
 */
package com.evnolia.photomontage.feature_montage.presentation.utils

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

object MyModifiers {

    /**
     * Padding comes after fillMaxSize, so content sits 4 dp inside the whole available area.
     */
    fun screenPadding() = Modifier
        .fillMaxSize()
        .padding(4.dp)

    /**
     * The background draws at the size that fillMaxWidth sets, so the black band spans the full
     * width.
     */
    fun bottomBarBackground() = Modifier
        .background(Color.Black)
        .fillMaxWidth()

    /**
     * Tab label of the bottom bar's tab rows: a small vertical inset.
     */
    fun bottomBarTabText() = Modifier
        .padding(vertical = 4.dp)
}
