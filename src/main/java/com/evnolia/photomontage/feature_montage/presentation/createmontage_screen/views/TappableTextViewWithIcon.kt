/*
 * Renders a compact, tappable column with a localized title and a formatted numeric value, plus an
 * optional icon placed before the value. Tapping anywhere in the column passes the default (or 0
 * when no default is given) to onChange and fires a long-press haptic. The caller holds the value
 * and must pass the reset value back in. The title, the icon and the value all switch to the
 * accent color while the value differs from the default, and the same comparison is repeated at
 * each place.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views

import androidx.annotation.StringRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.evnolia.photomontage.R
import com.evnolia.photomontage.feature_montage.utility.roundToDigits

@Composable
fun TappableTextViewWithIcon(
    value: Float,
    @StringRes titleId: Int,
    defaultValue: Float? = null,
    showDegrees: Boolean = true,
    showIntegerValue: Boolean = false,
    useIntegers: Boolean = false,
    onChange: (Float) -> Unit,
    titleScreenWidth: Double = 0.25,
    iconVector: ImageVector? = null
) {
    val haptic = LocalHapticFeedback.current
    val screenSize = LocalConfiguration.current
    // The width is a fraction of the screen width in dp: with a 400dp screen and the default 0.25,
    // the column is 100dp wide. When defaultValue is null, a tap still reports 0f, but nothing is
    // ever accented because every highlight check requires a non-null default.
    Column(
        Modifier
            .width((screenSize.screenWidthDp * titleScreenWidth).dp)
            .padding(horizontal = 2.dp)
            .clickable(onClick = {
                onChange((defaultValue ?: 0f))
                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
            }),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        val title = stringResource(titleId)
        val baseStyle = MaterialTheme.typography.subtitle1
        // The difference test depends on showIntegerValue. With it set, value 3.7 against default
        // 3.0 counts as unchanged because both truncate to 3. Without it, the same pair counts as
        // changed because their two-digit roundings differ. useIntegers takes no part in this
        // test.
        val titleStyle = baseStyle.copy(
            color = if (defaultValue != null &&
                ((showIntegerValue && value.toInt() != defaultValue.toInt())
                        || (!showIntegerValue && value.roundToDigits(2) != defaultValue.roundToDigits(2))))
                colorResource(id = R.color.accent)
            else
                MaterialTheme.typography.subtitle1.color,
            fontWeight = FontWeight.Bold,
            fontSize = 11.sp
        )
        Text(title, textAlign = TextAlign.Center, style = titleStyle)

        if (iconVector != null) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // This is the same difference test as the title's, but the unchanged tint is white
                // rather than the theme's subtitle color.
                val iconTint = if (defaultValue != null &&
                    ((showIntegerValue && value.toInt() != defaultValue.toInt())
                            || (!showIntegerValue && value.roundToDigits(2) != defaultValue.roundToDigits(2))))
                    colorResource(id = R.color.accent)
                else
                    Color.White

                Icon(
                    imageVector = iconVector, contentDescription = "slide bar icon",
                    modifier = Modifier
                        .size(22.dp)
                        .padding(2.dp),
                    tint = iconTint
                )
                // Either flag switches the text to truncation toward zero, so 2.9 shows as 2.
                // Otherwise the text comes from roundToDigits with its default digits.
                val valueTxt =
                    if (showIntegerValue || useIntegers) value.toInt().toString() else value.roundToDigits()
                val suffix = if (showDegrees) "\u00B0" else "" // add a trailing degree symbol if needed
                Text(
                    valueTxt + suffix,
                    style = baseStyle.copy(fontSize = 11.sp,
                        color = if (defaultValue != null &&
                            ((showIntegerValue && value.toInt() != defaultValue.toInt())
                                    || (!showIntegerValue && value.roundToDigits(2) != defaultValue.roundToDigits(2))))
                            colorResource(id = R.color.accent)
                        else
                            MaterialTheme.typography.subtitle1.color)
                )
            }
        } else {
            // Without an icon, the value text sits directly under the title, built and colored
            // exactly as in the icon branch.
            val valueTxt =
                if (showIntegerValue || useIntegers) value.toInt().toString() else value.roundToDigits()
            val suffix = if (showDegrees) "\u00B0" else "" // add a trailing degree symbol if needed
            Text(
                valueTxt + suffix,
                style = baseStyle.copy(fontSize = 11.sp,
                    color = if (defaultValue != null &&
                        ((showIntegerValue && value.toInt() != defaultValue.toInt())
                                || (!showIntegerValue && value.roundToDigits(2) != defaultValue.roundToDigits(2))))
                        colorResource(id = R.color.accent)
                    else
                        MaterialTheme.typography.subtitle1.color)
            )
        }
    }
}
