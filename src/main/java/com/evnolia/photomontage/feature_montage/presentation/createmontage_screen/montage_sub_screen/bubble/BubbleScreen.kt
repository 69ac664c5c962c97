/*
 * Draws the bubble sub-screen as a composable that holds only the fixed text "Bubble", whatever
 * state the view model holds.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.bubble

import androidx.compose.material.Text
import androidx.compose.runtime.Composable

import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel

@Composable
fun BubbleScreen(viewModel: CreateMontageViewModel) {
        Text("Bubble")
}
