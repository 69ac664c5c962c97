/*
 * Shows the main screen when this navigation destination is invoked, passing it the held
 * NavHostController and the view model taken from the activity.
 */
package com.evnolia.photomontage.feature_montage.presentation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.evnolia.photomontage.feature_montage.presentation.main_screen.MainScreen

internal class MainScreenDestination(
    private val navHostController: NavHostController,
    private val activity: MainActivity
) {
    /**
     * Both parameters match the destination content signature but are not read; the output does
     * not depend on the transition scope or the back-stack entry.
     */
    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        navBackStackEntry: NavBackStackEntry
    ) {
        MainScreen(
            navHostController = navHostController,
            viewModel = activity.mainViewModel
        )
    }
}
