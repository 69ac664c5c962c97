/*
 * Supplies a navigation exit transition in which the outgoing screen slides right, out of the
 * container, over 300 ms. Because it is an object implementing the function type, it can be passed
 * wherever an exit-transition lambda is expected.
 */
package com.evnolia.photomontage.feature_montage.presentation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.navigation.NavBackStackEntry

internal object SlideOutTransition :
    (AnimatedContentTransitionScope<NavBackStackEntry>) -> ExitTransition {
    override fun invoke(scope: AnimatedContentTransitionScope<NavBackStackEntry>): ExitTransition {
        // The slide goes to the right, the reverse of SlideInTransition's leftward slide, and uses
        // the same 300 ms tween.
        return scope.slideOutOfContainer(
            AnimatedContentTransitionScope.SlideDirection.Right, animationSpec = tween(300)
        )
    }
}
