/*
 * Picks between an empty placeholder and the rotation sliders, based on the view model's loading
 * flag, inside a bottom-bar styled box. Because the box animates its content size, switching
 * between the two animates the height change.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.transform

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel
import com.evnolia.photomontage.feature_montage.presentation.utils.MyModifiers

/**
 * Bottom-bar panel with the X/Y rotation sliders; while the view model is loading it shows an
 * empty placeholder of a fifth of the screen height instead.
 */
@Composable
fun TransformScreen(viewModel: CreateMontageViewModel) {
    // The placeholder height is derived from screenHeightDp in dp. For example, an 800dp-tall
    // screen gives a placeholder of 800 * 0.2 = 160dp.
    val screenHeight = LocalConfiguration.current.screenHeightDp

    // animateContentSize lets the outer box ease between the placeholder's height and the sliders'
    // height.
    val bottomActionsModifier = MyModifiers
        .bottomBarBackground()
        .animateContentSize()

    Box(
        modifier = bottomActionsModifier,
        contentAlignment = Alignment.TopStart
    ) {
        if (viewModel.isLoading()) {
            Box(
                Modifier
                    .fillMaxWidth()
                    .height((screenHeight * 0.2).dp)
            )
        } else {
            TransformView(viewModel)
        }
    }
}
