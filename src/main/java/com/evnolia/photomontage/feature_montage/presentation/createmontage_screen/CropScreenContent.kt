/*
 * Renders CropScreen with the shared CreateMontageViewModel and a separate CropViewModel, both
 * supplied at construction. Because invoke ignores its scope and entry, the crop screen gets all
 * of its state from these two view models.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.crop.CropScreen
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.crop.CropViewModel

class CropScreenContent(
    private val viewModel: CreateMontageViewModel,
    private val cropViewModel: CropViewModel
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        CropScreen(
            viewModel = viewModel,
            cropViewModel = cropViewModel
        )
    }
}
