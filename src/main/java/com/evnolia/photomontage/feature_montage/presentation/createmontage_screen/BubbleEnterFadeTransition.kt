/*
 * Fades a navigation destination in, from fully transparent to opaque, over a 50 ms tween with no
 * slide or scale.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.fadeIn
import androidx.compose.animation.core.tween
import androidx.navigation.NavBackStackEntry

internal object BubbleEnterFadeTransition : (AnimatedContentTransitionScope<NavBackStackEntry>) -> EnterTransition {
    /**
     * The scope is never read, so every entry gets the same fade whatever screen it comes from.
     */
    override fun invoke(scope: AnimatedContentTransitionScope<NavBackStackEntry>): EnterTransition =
        fadeIn(
            animationSpec = tween(50),
            initialAlpha = 0f
        )
}
