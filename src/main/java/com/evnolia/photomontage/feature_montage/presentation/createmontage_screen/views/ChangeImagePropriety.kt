/*
 * Builds the adjustment panel for the selected montage layer: sliders whose changes are written
 * into the layer's adjustProps, shadowProps and textProps holders and then pushed to the view
 * model. Color picking is driven by a remembered SelectingColor flag. The border-color button sets
 * it, any value other than NONE opens SelectColorDialog seeded with the matching current color and
 * the screen's dominant colors, and dismissing the dialog resets it to NONE. Every change callback
 * mutates selectedSticker first and calls updateCurrentState last, and the pixel-filter sliders
 * call updateGraphicsForOverlay with currentOriginal in between. While refreshingFilters is true a
 * spinner replaces all controls, and isBaseBitmap and isBaseImageSelection decide which controls
 * appear.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views

import android.graphics.Bitmap
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.icons.Icons.Default
import androidx.compose.material.icons.filled.AcUnit
import androidx.compose.material.icons.filled.BorderColor
import androidx.compose.material.icons.filled.Brightness1
import androidx.compose.material.icons.filled.Brightness2
import androidx.compose.material.icons.filled.Brightness6
import androidx.compose.material.icons.filled.BrokenImage
import androidx.compose.material.icons.filled.CallMade
import androidx.compose.material.icons.filled.ChangeHistory
import androidx.compose.material.icons.filled.Contrast
import androidx.compose.material.icons.filled.CropDin
import androidx.compose.material.icons.filled.Face
import androidx.compose.material.icons.filled.InvertColors
import androidx.compose.material.icons.filled.JoinLeft
import androidx.compose.material.icons.filled.LensBlur
import androidx.compose.material.icons.filled.LightMode
import androidx.compose.material.icons.filled.Lightbulb
import androidx.compose.material.icons.filled.Vignette
import androidx.compose.material.icons.filled.WifiProtectedSetup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import com.evnolia.photomontage.R
import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view.SelectingColor
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.state.CreateMontageState
import com.evnolia.photomontage.feature_montage.presentation.dialog.SelectColorDialog
import com.evnolia.photomontage.ui.theme.accent

/**
 * Renders either a loading spinner or the control column for selectedSticker. The layer object is
 * mutated in place by the callbacks, so the caller and the view model see the same instance that
 * the sliders read their values from. currentOriginal may be null and is passed unchanged to every
 * updateGraphicsForOverlay call.
 */
@Composable()
fun ChangeImagePropriety(selectedSticker: WorkOpModel, viewModel: CreateMontageViewModel, refreshingFilters: Boolean, currentOriginal: Bitmap?){

    // Holds which color the picker is editing across recompositions; NONE means the dialog is
    // closed. Within this panel only the border-color button further down sets it, to STROKE.
    val openColorPickerDialog = remember {
        mutableStateOf(SelectingColor.NONE)
    }
    // This block runs on every recomposition while the flag is not NONE, so
    // showingColorPicker(true) is called repeatedly while the dialog is open; only onDismiss
    // reports false.
    if (openColorPickerDialog.value != SelectingColor.NONE) {
        viewModel.showingColorPicker(true)
        // Assumes the view model's state holds a CreateMontageState; any other type makes this
        // cast throw ClassCastException.
        val dominantColors = (viewModel.state.value as CreateMontageState).dominantColors
        // Chooses the color the dialog starts from: BACKGROUND gives backgroundRectColor, STROKE
        // gives textStrokeColor, and every other value falls through to textColor.
        val whichColor = if (openColorPickerDialog.value == SelectingColor.BACKGROUND) {
            selectedSticker.textProps.backgroundRectColor
        } else if (openColorPickerDialog.value == SelectingColor.STROKE){
            selectedSticker.textProps.textStrokeColor
        }
        else {
            selectedSticker.textProps.textColor
        }
        // The selected color arrives as an object whose hexCode string is what gets stored on the
        // layer. onSelect does not reset the flag; only onDismiss does.
        SelectColorDialog(whichColor,
            dominantColors,
            onDismiss = {
                viewModel.showingColorPicker(false)
                openColorPickerDialog.value = SelectingColor.NONE
            },
            onSelect = {
                when (openColorPickerDialog.value) {
                    // The background rectangle color only changes the stored property and is
                    // followed by the shared updateCurrentState call below.
                    SelectingColor.BACKGROUND -> {
                        selectedSticker.textProps.changeBackgroundRectColor(it.hexCode)
                    }
                    // A stroke color change is the only color branch that may re-render the
                    // overlay graphics.
                    SelectingColor.STROKE -> {
                        selectedSticker.textProps.changeTextStrokeColor(it.hexCode)
                        // The base bitmap skips the overlay redraw and only gets its state
                        // updated.
                        if (!selectedSticker.isBaseBitmap){
                            viewModel.updateGraphicsForOverlay(selectedSticker, currentOriginal)
                        }
                    }
                    else -> {
                        // Any mode other than BACKGROUND or STROKE edits the main text color.
                        selectedSticker.textProps.changeColor(it.hexCode)
                    }
                }
                viewModel.updateCurrentState(selectedSticker)
            })
    }

    // While filters are being recomputed the controls are hidden, so no slider can write into the
    // layer mid-refresh.
    if (refreshingFilters) {
        Box(modifier = Modifier.fillMaxWidth()) {
            // Centered 50dp indicator with 10dp padding inside a full-width box.
            CircularProgressIndicator(
                modifier = Modifier
                    .size(50.dp, 50.dp)
                    .padding(10.dp)
                    .align(Alignment.Center)
            )
        }
    } else {
        // Controls are stacked top to bottom with a 16dp end padding.
        Column(
            modifier = Modifier.padding(end = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Opacity is offered only for layers that are not the base bitmap. The range starts at
            // 1, so the slider cannot make a layer fully transparent, and the default of 100 is
            // fully opaque.
            if (!selectedSticker.isBaseBitmap) {
                CustomSeekBar(
                    value = selectedSticker.adjustProps.alphaValue,
                    titleId = R.string.alpha_value,
                    range = 1f..100f,
                    defaultValue = 100f,
                    false,
                    showIntegerValue = true,
                    onChange = {
                        selectedSticker.adjustProps.changeAlpha(it)
                        viewModel.updateCurrentState(selectedSticker)
                    },
                    iconVector = Default.JoinLeft
                )
            }
            // Brightness, contrast, saturation and alpha only update stored state. Unlike the
            // sliders from sharpness onward, they do not call updateGraphicsForOverlay.
            CustomSeekBar(
                value = selectedSticker.adjustProps.brightnessValue,
                titleId = R.string.brightness,
                range = -100f..100f,
                defaultValue = 0f,
                false,
                showIntegerValue = true,
                onChange = {
                    selectedSticker.adjustProps.changeBrightness(it)
                    viewModel.updateCurrentState(selectedSticker)
                },
                iconVector = Default.Brightness6
            )
            // Contrast uses the same symmetric -100..100 range with 0 as neutral.
            CustomSeekBar(
                value = selectedSticker.adjustProps.contrastValue,
                titleId = R.string.contrast,
                range = -100f..100f,
                defaultValue = 0f,
                false,
                showIntegerValue = true,
                onChange = {
                    selectedSticker.adjustProps.changeContrast(it)
                    viewModel.updateCurrentState(selectedSticker)
                },
                iconVector = Default.Contrast
            )
            // Saturation follows the same pattern: symmetric range, neutral default and a
            // state-only update.
            CustomSeekBar(
                value = selectedSticker.adjustProps.saturationValue,
                titleId = R.string.saturation,
                range = -100f..100f,
                defaultValue = 0f,
                false,
                showIntegerValue = true,
                onChange = {
                    selectedSticker.adjustProps.changeSaturation(it)
                    viewModel.updateCurrentState(selectedSticker)
                },
                iconVector = Default.InvertColors
            )
            // Sharpness and blur show whole numbers because useIntegers is set.
            CustomSeekBar(
                value = selectedSticker.adjustProps.sharpnessValue,
                titleId = R.string.sharpness,
                range = 0f..100f,
                defaultValue = 0f,
                false,
                showIntegerValue = true,
                useIntegers = true,
                onChange = {
                    selectedSticker.adjustProps.changeSharpness(it)
                    viewModel.updateGraphicsForOverlay(selectedSticker, currentOriginal)
                    viewModel.updateCurrentState(selectedSticker)
                },
                iconVector = Default.ChangeHistory
            )
            // Blur is applied through changeBlurness, then the overlay graphics are rebuilt before
            // the state is recorded.
            CustomSeekBar(
                value = selectedSticker.adjustProps.blurValue,
                titleId = R.string.blur,
                range = 0f..100f,
                defaultValue = 0f,
                false,
                showIntegerValue = true,
                useIntegers = true,
                onChange = {
                    selectedSticker.adjustProps.changeBlurness(it)
                    viewModel.updateGraphicsForOverlay(selectedSticker, currentOriginal)
                    viewModel.updateCurrentState(selectedSticker)
                },
                iconVector = Default.LensBlur
            )
            // Shadows have an asymmetric range of -200..100, so the slider can darken twice as far
            // as it can lift; the lights slider below mirrors this with -100..200.
            CustomSeekBar(
                value = selectedSticker.adjustProps.shadowFilterValue,
                titleId = R.string.shadows,
                range = -200f..100f,
                defaultValue = 0f,
                false,
                showIntegerValue = true,
                onChange = {
                    selectedSticker.adjustProps.changeShadowFilter(it)
                    viewModel.updateGraphicsForOverlay(selectedSticker, currentOriginal)
                    viewModel.updateCurrentState(selectedSticker)
                },
                iconVector = Default.Brightness1
            )
            // Lights, like shadows, re-renders the overlay before updating state.
            CustomSeekBar(
                value = selectedSticker.adjustProps.lightsFilterValue,
                titleId = R.string.lights,
                range = -100f..200f,
                defaultValue = 0f,
                false,
                showIntegerValue = true,
                onChange = {
                    selectedSticker.adjustProps.changeLightsFilter(it)
                    viewModel.updateGraphicsForOverlay(selectedSticker, currentOriginal)
                    viewModel.updateCurrentState(selectedSticker)
                },
                iconVector = Default.LightMode
            )
            // Temperature and tint use a symmetric -100..100 range with 0 as the neutral default.
            CustomSeekBar(
                value = selectedSticker.adjustProps.temperatureValue,
                titleId = R.string.temperature,
                range = -100f..100f,
                defaultValue = 0f,
                false,
                showIntegerValue = true,
                onChange = {
                    selectedSticker.adjustProps.changeTemperature(it)
                    viewModel.updateGraphicsForOverlay(selectedSticker, currentOriginal)
                    viewModel.updateCurrentState(selectedSticker)
                },
                iconVector = Default.Lightbulb
            )
            // Tint follows the same redraw-then-record order as the other filter sliders.
            CustomSeekBar(
                value = selectedSticker.adjustProps.tintValue,
                titleId = R.string.tint,
                range = -100f..100f,
                defaultValue = 0f,
                false,
                showIntegerValue = true,
                onChange = {
                    selectedSticker.adjustProps.changeTint(it)
                    viewModel.updateGraphicsForOverlay(selectedSticker, currentOriginal)
                    viewModel.updateCurrentState(selectedSticker)
                },
                iconVector = Default.BrokenImage
            )
            // -0f equals 0f here, so the blue tint, beauty and vignette ranges are effectively
            // 0..100.
            CustomSeekBar(
                value = selectedSticker.adjustProps.blueTintValue,
                titleId = R.string.blue,
                range = -0f..100f,
                defaultValue = 0f,
                false,
                showIntegerValue = true,
                onChange = {
                    selectedSticker.adjustProps.changeBlueTint(it)
                    viewModel.updateGraphicsForOverlay(selectedSticker, currentOriginal)
                    viewModel.updateCurrentState(selectedSticker)
                },
                iconVector = Default.AcUnit
            )
            // Beauty goes through changeBeauty and then the same overlay redraw and state update.
            CustomSeekBar(
                value = selectedSticker.adjustProps.beautyValue,
                titleId = R.string.beauty,
                range = -0f..100f,
                defaultValue = 0f,
                false,
                showIntegerValue = true,
                onChange = {
                    selectedSticker.adjustProps.changeBeauty(it)
                    viewModel.updateGraphicsForOverlay(selectedSticker, currentOriginal)
                    viewModel.updateCurrentState(selectedSticker)
                },
                iconVector = Default.Face
            )
            // Vignette is the last of the filter sliders that trigger updateGraphicsForOverlay.
            CustomSeekBar(
                value = selectedSticker.adjustProps.vignetteValue,
                titleId = R.string.vignette,
                range = -0f..100f,
                defaultValue = 0f,
                false,
                showIntegerValue = true,
                onChange = {
                    selectedSticker.adjustProps.changeVignette(it)
                    viewModel.updateGraphicsForOverlay(selectedSticker, currentOriginal)
                    viewModel.updateCurrentState(selectedSticker)
                },
                iconVector = Default.Vignette
            )
            // Drop-shadow controls are shown only for layers that are neither the base bitmap nor
            // the base image selection.
            if (!selectedSticker.isBaseBitmap && !selectedSticker.isBaseImageSelection) {
                // Shadow size goes from 0 to 20 in whole steps. This slider does not pass
                // showIntegerValue, unlike the adjustment sliders above.
                CustomSeekBar(
                    value = selectedSticker.shadowProps.shadowSize,
                    titleId = R.string.shadow,
                    range = 0f..20f,
                    defaultValue = 0f,
                    false,
                    useIntegers = true,
                    onChange = {
                        selectedSticker.shadowProps.changeShadow(it)
                        viewModel.updateCurrentState(selectedSticker)
                    },
                    iconVector = Default.Brightness2
                )
                // One row holds the perspective readout, the circular angle picker and the
                // distance slider, centered horizontally with a 14dp start inset.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 14.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The shadow perspective is shown shifted by 180 degrees
                    TappableTextViewWithIcon(
                        value = selectedSticker.shadowProps.shadowDegreeProspective + 180f,
                        titleId = R.string.shadow_prospective,
                        defaultValue = 300f,
                        showDegrees = true,
                        showIntegerValue = true,
                        onChange = {
                            selectedSticker.shadowProps.changeShadowProspective(it - 180f)
                            viewModel.updateCurrentState(selectedSticker)
                        },
                        iconVector = Default.WifiProtectedSetup,
                        titleScreenWidth = 0.2
                    )
                    // The circular picker uses the same +180 display offset as the text control
                    // and subtracts 180 on change, so both stay in agreement. For example, a
                    // stored value of 120 is drawn at 300, dragging to 90 stores -90, and the text
                    // control's default of 300 corresponds to a stored 120. Its size is a quarter
                    // of the screen width in dp.
                    CircularSlider(
                        modifier = Modifier.size((LocalConfiguration.current.screenWidthDp * 0.25f).dp),
                        stroke = 10f,
                        progressColor = accent,
                        angle = 180 + selectedSticker.shadowProps.shadowDegreeProspective
                    ) {
                        // Converts the picked display angle back to the stored perspective before
                        // recording the state.
                        selectedSticker.shadowProps.changeShadowProspective((it - 180))
                        viewModel.updateCurrentState(selectedSticker)
                    }
                    // A fixed 16dp gap separates the angle picker from the distance slider.
                    Spacer(modifier = Modifier.size(16.dp))
                    // Distance is limited to 0..10 in whole steps and sized to 40% of the screen
                    // width, so this row is meant to fit beside the 25%-wide circular picker.
                    CustomSeekBar(
                        value = selectedSticker.shadowProps.shadowDistanceFromCenter,
                        titleId = R.string.shadow_distance,
                        range = 0f..10f,
                        defaultValue = 0f,
                        false,
                        showIntegerValue = true,
                        useIntegers = true,
                        modifier = Modifier
                            .width((LocalConfiguration.current.screenWidthDp * 0.4f).dp)
                            .padding(horizontal = 8.dp),
                        onChange = {
                            selectedSticker.shadowProps.changeShadowDistance(it)
                            viewModel.updateCurrentState(selectedSticker)
                        },
                        iconVector = Default.CallMade,
                    )
                }
            }
            // Border controls are shown for every layer except the base image selection, which
            // includes the base bitmap.
            if (!selectedSticker.isBaseImageSelection) {
                Row(
                    modifier = Modifier.padding(start = 20.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // Opens the color dialog in STROKE mode; the dialog is then seeded with
                    // textStrokeColor and writes back through changeTextStrokeColor.
                    ButtonWithText(onTap = {
                        openColorPickerDialog.value = SelectingColor.STROKE
                    }, iconVector = Default.BorderColor)
                    // Border thickness runs from 0 to 20 in whole steps, and each change rebuilds
                    // the overlay graphics before the state is recorded.
                    CustomSeekBar(
                        value = selectedSticker.textProps.textStrokeSize,
                        titleId = R.string.border_size,
                        range = 0f..20f,
                        defaultValue = 0f,
                        false,
                        useIntegers = true,
                        onChange = {
                            if (selectedSticker.textProps.textBorderColor == "#00FFFFFF"){
                                // When textBorderColor reads "#00FFFFFF" (zero alpha in #AARRGGBB
                                // form), the stroke color is set to opaque "#FFFFFF" before the
                                // size is applied. The check reads textBorderColor while the write
                                // goes to textStrokeColor.
                                selectedSticker.textProps.changeTextStrokeColor("#FFFFFF")
                            }
                            selectedSticker.textProps.changeTextStrokeSize(it)
                            viewModel.updateGraphicsForOverlay(selectedSticker, currentOriginal)
                            viewModel.updateCurrentState(selectedSticker)
                        },
                        iconVector = Default.CropDin
                    )
                }
            }
        }
    }
}
