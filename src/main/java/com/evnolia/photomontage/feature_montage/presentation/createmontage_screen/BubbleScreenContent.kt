/*
 * Renders BubbleScreen with the shared CreateMontageViewModel. The scope and entry parameters of
 * invoke are accepted but unused, so nothing from the back stack entry reaches the screen.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.bubble.BubbleScreen

class BubbleScreenContent(
    private val viewModel: CreateMontageViewModel
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        BubbleScreen(viewModel)
    }
}
