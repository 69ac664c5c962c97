/*
 * Fades a navigation destination out, from opaque to fully transparent, over a 50 ms tween, the
 * same timing as the bubble enter fade.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.navigation.NavBackStackEntry

internal object BubbleExitFadeTransition : (AnimatedContentTransitionScope<NavBackStackEntry>) -> ExitTransition {
    /**
     * The scope is never read, so the same fade applies whichever entry is leaving.
     */
    override fun invoke(scope: AnimatedContentTransitionScope<NavBackStackEntry>): ExitTransition =
        fadeOut(
            animationSpec = tween(50),
            targetAlpha = 0f
        )
}
