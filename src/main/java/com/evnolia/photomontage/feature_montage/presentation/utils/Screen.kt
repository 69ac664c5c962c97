/*
 * Defines three top-level navigation destinations as a sealed set of singletons, each carrying its
 * route string.
 */
package com.evnolia.photomontage.feature_montage.presentation.utils

sealed class Screen(val route: String) {
    object MainScreen: Screen("main_screen")
    object ShowProjectsScreen: Screen("show_projects_screen")
    object CreateMontageScreen: Screen("create_montage_screen")
}
