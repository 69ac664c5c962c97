/*
 * Supplies a navigation enter transition in which the incoming screen slides in from the right,
 * moving left over 300 ms. Because it is an object implementing the function type, it can be
 * passed wherever an enter-transition lambda is expected.
 */
package com.evnolia.photomontage.feature_montage.presentation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.core.tween
import androidx.navigation.NavBackStackEntry

internal object SlideInTransition :
    (AnimatedContentTransitionScope<NavBackStackEntry>) -> EnterTransition {
    override fun invoke(scope: AnimatedContentTransitionScope<NavBackStackEntry>): EnterTransition {
        // tween(300) sets a 300 ms duration, the same as SlideOutTransition, so paired enter and
        // exit slides take the same time.
        return scope.slideIntoContainer(
            AnimatedContentTransitionScope.SlideDirection.Left, animationSpec = tween(300)
        )
    }
}
