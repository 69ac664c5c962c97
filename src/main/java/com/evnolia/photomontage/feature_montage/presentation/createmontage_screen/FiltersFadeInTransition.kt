/*
 * Supplies the filters enter transition, a 50 ms tween that fades from alpha 0 to fully opaque. It
 * currently matches FadeInTransition but is a separate object, so editing one leaves the other
 * unchanged.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.navigation.NavBackStackEntry

object FiltersFadeInTransition: (AnimatedContentTransitionScope<NavBackStackEntry>) -> EnterTransition {
    override fun invoke(scope: AnimatedContentTransitionScope<NavBackStackEntry>): EnterTransition {
        return fadeIn(
            tween(
                durationMillis = 50
            ),
            initialAlpha = 0f
        )
    }
}
