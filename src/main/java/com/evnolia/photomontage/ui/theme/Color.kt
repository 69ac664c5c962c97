/*
 * Color constants for the app theme: the primary shades and accent are ARGB hex literals, and the
 * grays are opaque RGB component values.
 */
package com.evnolia.photomontage.ui.theme

import androidx.compose.ui.graphics.Color

val primaryLight = Color(0xffe6ab53)
val primary = Color(0xffda9126)
val primaryDark = Color(0xffbe7000)
val accent = Color(0xffc336db)
val backgroundScreen = Color(46, 46, 46)
val unselectedBottomIcon = Color(175, 175, 175)
val disabledIconColor = Color(128, 128, 128)
val backgroundProDialog = Color(31, 31, 31)
val levelItemColor = Color(26, 26, 26)
