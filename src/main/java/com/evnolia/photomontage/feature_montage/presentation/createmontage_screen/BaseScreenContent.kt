/*
 * Adapts the base sub-screen to a destination-style call: invoke receives an animation scope and a
 * back stack entry, uses neither, and renders BaseScreen with the view model and montage nav
 * controller held from construction.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.base.BaseScreen

class BaseScreenContent(
    private val viewModel: CreateMontageViewModel,
    private val montageNavController: NavHostController
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry
    ) {
        BaseScreen(viewModel, montageNavController)
    }
}
