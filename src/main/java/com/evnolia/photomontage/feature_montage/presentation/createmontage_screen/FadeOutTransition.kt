/*
 * Supplies a navigation exit transition that fades content out to fully transparent over a 50 ms
 * tween. The transition scope is ignored, so the fade is the same for every destination change.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeOut
import androidx.navigation.NavBackStackEntry

object FadeOutTransition: (AnimatedContentTransitionScope<NavBackStackEntry>) -> ExitTransition {
    override fun invoke(scope: AnimatedContentTransitionScope<NavBackStackEntry>): ExitTransition {
        return fadeOut(
            tween(
                durationMillis = 50
            ),
            targetAlpha = 0f
        )
    }
}
