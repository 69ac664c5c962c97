/*
 * Supplies the filters exit transition, a 50 ms tween that fades to alpha 0. It currently matches
 * FadeOutTransition but is a separate object, so an edit here leaves FadeOutTransition unchanged.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeOut
import androidx.navigation.NavBackStackEntry

object FiltersFadeOutTransition: (AnimatedContentTransitionScope<NavBackStackEntry>) -> ExitTransition {
    override fun invoke(scope: AnimatedContentTransitionScope<NavBackStackEntry>): ExitTransition {
        return fadeOut(
            tween(
                durationMillis = 50
            ),
            targetAlpha = 0f
        )
    }
}
