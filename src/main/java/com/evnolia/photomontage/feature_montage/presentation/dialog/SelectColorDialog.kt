/*
 * Shows a bottom-sheet color picker that starts at a given ARGB color, offers optional
 * suggested-color swatches and reports picker changes to the caller. A single remembered picker
 * controller ties the parts together: the delayed startup effect, each swatch tap, the HSV wheel
 * and the brightness slider all act on it. The wheel passes every change to onSelect. Both the
 * close button and the sheet's own dismiss request only call onDismiss, so the caller decides when
 * to stop showing it.
 */
package com.evnolia.photomontage.feature_montage.presentation.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogWindowProvider
import com.evnolia.photomontage.R
import com.evnolia.photomontage.feature_montage.utility.LogUtility
import com.github.skydoves.colorpicker.compose.BrightnessSlider
import com.github.skydoves.colorpicker.compose.ColorEnvelope
import com.github.skydoves.colorpicker.compose.rememberColorPickerController
import com.github.skydoves.colorpicker.compose.HsvColorPicker
import com.holix.android.bottomsheetdialog.compose.BottomSheetDialog
import com.holix.android.bottomsheetdialog.compose.BottomSheetDialogProperties
import kotlinx.coroutines.delay

/**
 * color is an ARGB Int turned into a Compose Color, so 0xFF00FF00 starts the picker on opaque
 * green. An empty suggestedColors list hides the swatch row. onSelect gets a ColorEnvelope for
 * each wheel change, not one final value.
 */
@Composable
fun SelectColorDialog(
    color: Int,
    suggestedColors: List<Int> = listOf(),
    onDismiss: () -> Unit,
    onSelect: (ColorEnvelope) -> Unit
    ) {

    // Remembered, so the same controller survives recompositions and keeps the current selection.
    val controller = rememberColorPickerController()

    // Setting init to false inside the effect changes its key, which cancels the first run during
    // its delay and starts a second run. That run sees no key change, so it waits 200 ms and
    // applies color only once.
    var init by remember { mutableStateOf(true) }

    // Changing the key restarts the effect, so the color is applied after the picker has been laid out
    LaunchedEffect(key1 = init, block = {
        init = false
        delay(200)
        LogUtility.log(this,"Setting color to $color")
        controller.selectByColor(Color(color), true)
    })

    // Inside the content, the dialog window's dim is set to 0, so the screen behind stays visible.
    // This needs the parent of LocalView to be a DialogWindowProvider, because the cast throws
    // otherwise.
    BottomSheetDialog(
        onDismissRequest = onDismiss,
        properties = BottomSheetDialogProperties()
    ) {
        (LocalView.current.parent as DialogWindowProvider).window.setDimAmount(0f)
        Column(
            modifier = Modifier.background(Color.DarkGray).padding(horizontal = 8.dp, vertical = 10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth()
                    .padding(bottom = 6.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                // Has no content and calls the same onDismiss as the sheet's dismiss request.
                Button(onClick = onDismiss) {
                }
            }

        // The swatch row is built only when suggestions exist.
        if (suggestedColors.isNotEmpty()) {
            Row(
                verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Row (horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                    ) {
                    Text(
                        text = stringResource(R.string.suggested_colors),
                        fontSize = 13.sp
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    LazyRow(
                        modifier = Modifier.padding(vertical = 6.dp),
                        state = rememberLazyListState()
                    ) {
                        // Items are keyed by index, so each entry gets its own swatch even when
                        // colors repeat.
                        items(suggestedColors.size) { i ->
                            val colorI = suggestedColors[i]

                            Box(
                                modifier = Modifier.clickable {
                                    // Uses the same controller call as the startup effect, so a
                                    // tap moves the wheel and slider to this swatch.
                                    controller.selectByColor(Color(colorI), true)
                                }.padding(horizontal = 4.dp)
                            ) {
                                Box(
                                    modifier = Modifier
                                        .width(35.dp)
                                        .height(25.dp)
                                        .background(
                                            Color(colorI), RoundedCornerShape(10.dp)
                                        )
                                )
                            }
                        }
                    }
                    Spacer(modifier = Modifier.width(8.dp))
                }
            }
        }
        else {
            // A 1 dp wide box stands in for the swatch row when there are no suggestions.
            Box(
                Modifier
                    .width(1.dp)
            )
        }
        Column {
            // initialColor sets the starting point, and the delayed selectByColor applies the same
            // color again after layout.
            HsvColorPicker(
                modifier = Modifier.fillMaxWidth().height(170.dp).padding(10.dp),
                controller = controller,
                initialColor = Color(color),
                onColorChanged = onSelect,
            )
            // The slider shares the wheel's controller, so brightness changes go through the same
            // selection that onSelect reports.
            BrightnessSlider(
                modifier = Modifier.fillMaxWidth().padding(10.dp).height(20.dp).padding(horizontal = 20.dp),
                controller = controller,
                wheelRadius = 8.dp,
            )
        }
    }
    }
}
