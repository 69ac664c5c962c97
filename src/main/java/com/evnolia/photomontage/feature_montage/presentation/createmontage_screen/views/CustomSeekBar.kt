/*
 * Builds a labelled slider for adjusting a numeric montage setting, with an optional title and
 * haptic feedback when the thumb reaches a default value. CustomSeekBar chooses padding and a
 * vertical or horizontal layout, then places the title composable and BuildSeekBar inside it,
 * handing both the same value and onChange callback. BuildSeekBar converts between the caller's
 * scale and the slider's scale when useIntegers is set, so onChange always receives values in the
 * caller's own range. The caller owns the value: the slider only reports changes through onChange
 * and onChangeFinished, and shows whatever value is passed back on the next composition.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.systemGestureExclusion
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Slider
import androidx.compose.material.SliderDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.dp
import com.evnolia.photomontage.feature_montage.utility.roundToDigits

@Composable
fun CustomSeekBar(
    value: Float,
    titleId: Int,
    range: ClosedFloatingPointRange<Float>,
    defaultValue: Float? = null,
    showDegrees: Boolean = true,
    showIntegerValue: Boolean = false,
    useIntegers: Boolean = false,
    showingTitle: Boolean = true,
    modifier: Modifier? = null,
    onChange: (Float) -> Unit,
    onChangeFinished: (() -> Unit) = { },
    titleScreenWidth: Double = 45.0 / 180,
    addingEndPadding: Boolean = false,
    iconVector: ImageVector? = null,
    showingTitleUnderBar: Boolean = false,
) {
    // Read once here and passed down so BuildSeekBar can vibrate when the thumb meets the default.
    val haptic = LocalHapticFeedback.current
    val tst = remember { mutableFloatStateOf(0f) }
    // A caller-supplied modifier replaces both padding variants, so addingEndPadding has an effect
    // only when modifier is null.
    val paddingModifier = modifier ?: if (addingEndPadding)
        Modifier.padding(start = 8.dp, top = 4.dp, end = 26.dp, bottom = 4.dp)
    else
        Modifier.padding(horizontal = 8.dp, vertical = 4.dp)
    // Keeps system edge gestures from intercepting drags on and around the slider
    val seekBarModifier = paddingModifier.systemGestureExclusion { layoutCoordinates ->
        val extraOffset = 50f
        // The margins and extraOffset are in layout pixels; for a 300x48 layout the excluded rect
        // starts at (0, -20) with size 350x88, reaching 20 above and below and 50 past the right
        // edge but not past the left.
        val topMargin = 20f
        val bottomMargin = 20f
        Rect(
            offset = Offset(0f, -topMargin),
            size = Size(
                layoutCoordinates.size.width.toFloat() + extraOffset,
                layoutCoordinates.size.height.toFloat() + topMargin + bottomMargin
            )
        )
    }
    // The Column stacks the title before the slider, while the Row branch puts the title first and
    // the slider beside it.
    if (showingTitleUnderBar) {
        Column(
            modifier = seekBarModifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Without a title only the slider is shown, in either layout.
            if (showingTitle) {
                TappableTextViewWithIcon(
                    value = value,
                    titleId = titleId,
                    defaultValue = defaultValue,
                    showDegrees = showDegrees,
                    showIntegerValue = showIntegerValue,
                    useIntegers = useIntegers,
                    onChange = onChange,
                    titleScreenWidth = titleScreenWidth,
                    iconVector = iconVector
                )
            }
            BuildSeekBar(
                value = value,
                range = range,
                defaultValue = defaultValue,
                useIntegers = useIntegers,
                onChange = onChange,
                onChangeFinished = onChangeFinished,
                haptic = haptic
            )
        }
    } else {
        Row(
            modifier = seekBarModifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (showingTitle) {
                TappableTextViewWithIcon(
                    value = value,
                    titleId = titleId,
                    defaultValue = defaultValue,
                    showDegrees = showDegrees,
                    showIntegerValue = showIntegerValue,
                    useIntegers = useIntegers,
                    onChange = onChange,
                    titleScreenWidth = titleScreenWidth,
                    iconVector = iconVector
                )
            }
            // Takes the same arguments as the Column branch, so a change to one call needs the
            // same change in the other.
            BuildSeekBar(
                value = value,
                range = range,
                defaultValue = defaultValue,
                useIntegers = useIntegers,
                onChange = onChange,
                onChangeFinished = onChangeFinished,
                haptic = haptic
            )
        }
    }
}

@Composable
fun BuildSeekBar(
    value: Float,
    range: ClosedFloatingPointRange<Float>,
    defaultValue: Float? = null,
    useIntegers: Boolean = false,
    onChange: (Float) -> Unit,
    onChangeFinished: (() -> Unit) = { },
    haptic: HapticFeedback,
) {
    // With useIntegers the slider works on a value scaled down by 100
    val tstValue = if (useIntegers) value / 100 else value
    // A null default stays null, so the equality check in onValueChange never matches and no
    // haptic fires.
    val tstDefault = if (useIntegers) defaultValue?.div(100) else defaultValue
    // Both ends are divided, so 0f..500f becomes 0f..5f.
    val tstRange = if (useIntegers) {
        (range.start / 100)..(range.endInclusive / 100)
    } else range
    // Haptic fires when the new value equals the default after roundToDigits(2) and the current
    // value does not, so it fires once on arrival, provided the caller passes the new value back.
    // For example, with default 1.0 and value 0.9, a new value of 1.0 fires; the next event with
    // value 1.0 and new value 1.0 does not. With useIntegers, onChange gets newValue * 100, so 2.5
    // on the slider becomes 250.
    Slider(
        value = tstValue,
        onValueChange = { newValue ->
            if (newValue.roundToDigits(2) == tstDefault?.roundToDigits(2) &&
                newValue.roundToDigits(2) != tstValue.roundToDigits(2)
            )
                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
            onChange(if (useIntegers) newValue * 100 else newValue)
        },
        valueRange = tstRange,
        onValueChangeFinished = onChangeFinished,
        colors = SliderDefaults.colors(
            thumbColor = MaterialTheme.colors.secondary,
            activeTrackColor = MaterialTheme.colors.secondary
        )
    )
}
