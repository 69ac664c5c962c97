/*
 * PhotoMontageTheme picks one of two palettes built from the Color.kt constants and passes it to
 * MaterialTheme with Typography and Shapes, which exposes all three to the wrapped content.
 */
package com.evnolia.photomontage.ui.theme

import androidx.compose.material.MaterialTheme
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Slots left unset keep the darkColors defaults, and text on background and surface is forced to
 * white.
 */
private val DarkColorPalette = darkColors(
    primary = primaryLight,
    primaryVariant = primaryDark,
    secondary = accent,
    background = backgroundScreen,
    onBackground = Color.White,
    onSurface = Color.White,
)

private val LightColorPalette = lightColors(
    primary = primary,
    primaryVariant = primaryDark,
    secondary = accent,
    background = backgroundScreen,
)

@Composable
fun PhotoMontageTheme(darkTheme: Boolean = true, content: @Composable () -> Unit) {
    val colors = if (darkTheme) {
        DarkColorPalette
    } else {
        LightColorPalette
    }

    MaterialTheme(
        colors = colors,
        typography = Typography,
        shapes = Shapes,
        content = content
    )
}
