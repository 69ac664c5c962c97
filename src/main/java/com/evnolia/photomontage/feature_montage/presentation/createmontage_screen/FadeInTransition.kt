/*
 * Supplies a navigation enter transition that fades content in from fully transparent over a 50 ms
 * tween. The transition scope is ignored, so every destination that uses it gets the same fade.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.navigation.NavBackStackEntry

object FadeInTransition: (AnimatedContentTransitionScope<NavBackStackEntry>) -> EnterTransition {
    override fun invoke(scope: AnimatedContentTransitionScope<NavBackStackEntry>): EnterTransition {
        return fadeIn(
            tween(
                durationMillis = 50
            ),
            initialAlpha = 0f
        )
    }
}
