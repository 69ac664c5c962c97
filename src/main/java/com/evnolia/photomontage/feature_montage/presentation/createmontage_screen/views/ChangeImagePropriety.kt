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
import com.evnolia.photomontage.ui.theme.Accent

@Composable()
fun ChangeImagePropriety(selectedSticker: WorkOpModel, viewModel: CreateMontageViewModel, refreshingFilters: Boolean, currentOriginal: Bitmap?){

    val openColorPickerDialog = remember {
        mutableStateOf(SelectingColor.NONE)
    }
    // The dialog stays composed as long as the selection is not NONE. Only the positive click
    // resets it to NONE and clears the picker flag, and showingColorPicker(true) runs again on
    // every recomposition while it is open.
    if (openColorPickerDialog.value != SelectingColor.NONE) {
        viewModel.showingColorPicker(true)
        // The view model's state must hold a CreateMontageState here, or this cast throws.
        val dominantColors = (viewModel.state.value as CreateMontageState).dominantColors
        // The starting colour follows the selection: BACKGROUND and STROKE pick their own fields,
        // and every other non-NONE value falls through to the text colour.
        val whichColor = if (openColorPickerDialog.value == SelectingColor.BACKGROUND) {
            selectedSticker.textProps.backgroundRectColor
        } else if (openColorPickerDialog.value == SelectingColor.STROKE){
            selectedSticker.textProps.textStrokeColor
        }
        else {
            selectedSticker.textProps.textColor
        }
        SelectColorDialog(whichColor,
            dominantColors,
            onPositiveClick = {
                viewModel.showingColorPicker(false)
                openColorPickerDialog.value = SelectingColor.NONE
            },
            onSelectColor = {
                when (openColorPickerDialog.value) {
                    // The background and text colour branches only update the state. The stroke
                    // branch is the only one that may also rebuild the overlay graphics.
                    SelectingColor.BACKGROUND -> {
                        selectedSticker.textProps.changeBackgroundRectColor(it.hexCode)
                    }
                    SelectingColor.STROKE -> {
                        selectedSticker.textProps.changeTextStrokeColor(it.hexCode)
                        // The overlay is rebuilt after a stroke colour change only when the
                        // sticker is not the base bitmap.
                        if (!selectedSticker.isBaseBitmap){
                            viewModel.updateGraphicsForOverlay(selectedSticker, currentOriginal)
                        }
                    }
                    else -> {
                        selectedSticker.textProps.changeColor(it.hexCode)
                    }
                }
                viewModel.updateCurrentState(selectedSticker)
            })
    }

    // While filters are refreshing, only the spinner is shown and no slider is composed, so no
    // property can be edited until the refresh ends.
    if (refreshingFilters) {
        Box(modifier = Modifier.fillMaxWidth()) {
            CircularProgressIndicator(
                modifier = Modifier
                    .size(50.dp, 50.dp)
                    .padding(10.dp)
                    .align(Alignment.Center)
            )
        }
    } else {
        Column(
            modifier = Modifier.padding(end = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Alpha is offered only for stickers that are not the base bitmap. The range starts at
            // 1, so the slider can never set alpha to zero.
            if (!selectedSticker.isBaseBitmap) {
                CustomSeekBar(
                    currentValue = selectedSticker.adjustProps.alphaValue,
                    label = R.string.alpha_value,
                    range = 1f..100f,
                    defaultValue = 100f,
                    false,
                    isLabelBlackWrite = true,
                    onChangeValue = {
                        selectedSticker.adjustProps.changeAlpha(it)
                        viewModel.updateCurrentState(selectedSticker)
                    },
                    icon = Default.JoinLeft
                )
            }
            // Brightness, contrast, saturation and alpha callbacks only update the state. From
            // sharpness onward, each callback first changes the property, then rebuilds the
            // overlay from currentOriginal, then updates the state, so the state is updated after
            // the graphics reflect the new value.
            CustomSeekBar(
                currentValue = selectedSticker.adjustProps.brightnessValue,
                label = R.string.brightness,
                range = -100f..100f,
                defaultValue = 0f,
                false,
                isLabelBlackWrite = true,
                onChangeValue = {
                    selectedSticker.adjustProps.changeBrightness(it)
                    viewModel.updateCurrentState(selectedSticker)
                },
                icon = Default.Brightness6
            )
            CustomSeekBar(
                currentValue = selectedSticker.adjustProps.contrastValue,
                label = R.string.contrast,
                range = -100f..100f,
                defaultValue = 0f,
                false,
                isLabelBlackWrite = true,
                onChangeValue = {
                    selectedSticker.adjustProps.changeContrast(it)
                    viewModel.updateCurrentState(selectedSticker)
                },
                icon = Default.Contrast
            )
            CustomSeekBar(
                currentValue = selectedSticker.adjustProps.saturationValue,
                label = R.string.saturation,
                range = -100f..100f,
                defaultValue = 0f,
                false,
                isLabelBlackWrite = true,
                onChangeValue = {
                    selectedSticker.adjustProps.changeSaturation(it)
                    viewModel.updateCurrentState(selectedSticker)
                },
                icon = Default.InvertColors
            )
            // Sharpness and blur move in whole steps because isIntegerValue is set.
            CustomSeekBar(
                currentValue = selectedSticker.adjustProps.sharpnessValue,
                label = R.string.sharpness,
                range = 0f..100f,
                defaultValue = 0f,
                false,
                isLabelBlackWrite = true,
                isIntegerValue = true,
                onChangeValue = {
                    selectedSticker.adjustProps.changeSharpness(it)
                    viewModel.updateGraphicsForOverlay(selectedSticker, currentOriginal)
                    viewModel.updateCurrentState(selectedSticker)
                },
                icon = Default.ChangeHistory
            )
            CustomSeekBar(
                currentValue = selectedSticker.adjustProps.blurValue,
                label = R.string.blur,
                range = 0f..100f,
                defaultValue = 0f,
                false,
                isLabelBlackWrite = true,
                isIntegerValue = true,
                onChangeValue = {
                    selectedSticker.adjustProps.changeBlurness(it)
                    viewModel.updateGraphicsForOverlay(selectedSticker, currentOriginal)
                    viewModel.updateCurrentState(selectedSticker)
                },
                icon = Default.LensBlur
            )
            // The shadows range is asymmetric, from -200 to 100, with 0 as the default.
            CustomSeekBar(
                currentValue = selectedSticker.adjustProps.shadowFilterValue,
                label = R.string.shadows,
                range = -200f..100f,
                defaultValue = 0f,
                false,
                isLabelBlackWrite = true,
                onChangeValue = {
                    selectedSticker.adjustProps.changeShadowFilter(it)
                    viewModel.updateGraphicsForOverlay(selectedSticker, currentOriginal)
                    viewModel.updateCurrentState(selectedSticker)
                },
                icon = Default.Brightness1
            )
            // The lights range mirrors shadows, from -100 to 200, with 0 as the default.
            CustomSeekBar(
                currentValue = selectedSticker.adjustProps.lightsFilterValue,
                label = R.string.lights,
                range = -100f..200f,
                defaultValue = 0f,
                false,
                isLabelBlackWrite = true,
                onChangeValue = {
                    selectedSticker.adjustProps.changeLightsFilter(it)
                    viewModel.updateGraphicsForOverlay(selectedSticker, currentOriginal)
                    viewModel.updateCurrentState(selectedSticker)
                },
                icon = Default.LightMode
            )
            CustomSeekBar(
                currentValue = selectedSticker.adjustProps.temperatureValue,
                label = R.string.temperature,
                range = -100f..100f,
                defaultValue = 0f,
                false,
                isLabelBlackWrite = true,
                onChangeValue = {
                    selectedSticker.adjustProps.changeTemperature(it)
                    viewModel.updateGraphicsForOverlay(selectedSticker, currentOriginal)
                    viewModel.updateCurrentState(selectedSticker)
                },
                icon = Default.Lightbulb
            )
            CustomSeekBar(
                currentValue = selectedSticker.adjustProps.tintValue,
                label = R.string.tint,
                range = -100f..100f,
                defaultValue = 0f,
                false,
                isLabelBlackWrite = true,
                onChangeValue = {
                    selectedSticker.adjustProps.changeTint(it)
                    viewModel.updateGraphicsForOverlay(selectedSticker, currentOriginal)
                    viewModel.updateCurrentState(selectedSticker)
                },
                icon = Default.BrokenImage
            )
            // -0f compares equal to 0f, so this range is 0 to 100.
            CustomSeekBar(
                currentValue = selectedSticker.adjustProps.blueTintValue,
                label = R.string.blue,
                range = -0f..100f,
                defaultValue = 0f,
                false,
                isLabelBlackWrite = true,
                onChangeValue = {
                    selectedSticker.adjustProps.changeBlueTint(it)
                    viewModel.updateGraphicsForOverlay(selectedSticker, currentOriginal)
                    viewModel.updateCurrentState(selectedSticker)
                },
                icon = Default.AcUnit
            )
            CustomSeekBar(
                currentValue = selectedSticker.adjustProps.beautyValue,
                label = R.string.beauty,
                range = -0f..100f,
                defaultValue = 0f,
                false,
                isLabelBlackWrite = true,
                onChangeValue = {
                    selectedSticker.adjustProps.changeBeauty(it)
                    viewModel.updateGraphicsForOverlay(selectedSticker, currentOriginal)
                    viewModel.updateCurrentState(selectedSticker)
                },
                icon = Default.Face
            )
            CustomSeekBar(
                currentValue = selectedSticker.adjustProps.vignetteValue,
                label = R.string.vignette,
                range = -0f..100f,
                defaultValue = 0f,
                false,
                isLabelBlackWrite = true,
                onChangeValue = {
                    selectedSticker.adjustProps.changeVignette(it)
                    viewModel.updateGraphicsForOverlay(selectedSticker, currentOriginal)
                    viewModel.updateCurrentState(selectedSticker)
                },
                icon = Default.Vignette
            )
            // Shadow controls appear only when the sticker is neither the base bitmap nor the base
            // image selection.
            if (!selectedSticker.isBaseBitmap && !selectedSticker.isBaseImageSelection) {
                CustomSeekBar(
                    currentValue = selectedSticker.shadowProps.shadowSize,
                    label = R.string.shadow,
                    range = 0f..20f,
                    defaultValue = 0f,
                    false,
                    isIntegerValue = true,
                    onChangeValue = {
                        selectedSticker.shadowProps.changeShadow(it)
                        viewModel.updateCurrentState(selectedSticker)
                    },
                    icon = Default.Brightness2
                )
                // Both perspective controls show the stored degree plus 180 and write back the
                // input minus 180, so they stay in step. For example, a stored -30 shows as 150,
                // and picking 150 stores -30 again.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 14.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The shadow perspective is shown shifted by 180 degrees
                    TappableTextViewWithIcon(
                        currentValue = selectedSticker.shadowProps.shadowDegreeProspective + 180f,
                        label = R.string.shadow_prospective,
                        range = 300f,
                        showLabel = true,
                        showLeftBtnImage = true,
                        onChangeValue = {
                            selectedSticker.shadowProps.changeShadowProspective(it - 180f)
                            viewModel.updateCurrentState(selectedSticker)
                        },
                        icon = Default.WifiProtectedSetup,
                        itemSizePercentageInParent = 0.2
                    )
                    // The slider is a quarter of the screen width; on a 400dp-wide screen it is
                    // 100dp.
                    CircularSlider(
                        modifier = Modifier.size((LocalConfiguration.current.screenWidthDp * 0.25f).dp),
                        circleThickness = 10f,
                        progressColor = Accent,
                        currentPercentage = 180 + selectedSticker.shadowProps.shadowDegreeProspective
                    ) {
                        // The same 180 shift as the tappable control is undone here before
                        // storing.
                        selectedSticker.shadowProps.changeShadowProspective((it - 180))
                        viewModel.updateCurrentState(selectedSticker)
                    }
                    Spacer(modifier = Modifier.size(16.dp))
                    // The distance bar is 40% of the screen width; on a 400dp-wide screen it is
                    // 160dp, before the 8dp horizontal padding.
                    CustomSeekBar(
                        currentValue = selectedSticker.shadowProps.shadowDistanceFromCenter,
                        label = R.string.shadow_distance,
                        range = 0f..10f,
                        defaultValue = 0f,
                        false,
                        isLabelWhiteWrite = true,
                        isIntegerValue = true,
                        prefferedSize = Modifier
                            .width((LocalConfiguration.current.screenWidthDp * 0.4f).dp)
                            .padding(horizontal = 8.dp),
                        onChangeValue = {
                            selectedSticker.shadowProps.changeShadowDistance(it)
                            viewModel.updateCurrentState(selectedSticker)
                        },
                        icon = Default.CallMade,
                    )
                }
            }
            // Stroke controls are hidden only for the base image selection. A base bitmap that is
            // not that selection still shows them.
            if (!selectedSticker.isBaseImageSelection) {
                Row(
                    modifier = Modifier.padding(start = 20.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // Choosing STROKE opens the colour dialog above, which then edits
                    // textStrokeColor.
                    ButtonWithText(onButtonPressed = {
                        openColorPickerDialog.value = SelectingColor.STROKE
                    }, icon = Default.BorderColor)
                    // Border size is a whole number from 0 to 20.
                    CustomSeekBar(
                        currentValue = selectedSticker.textProps.textStrokeSize,
                        label = R.string.border_size,
                        range = 0f..20f,
                        defaultValue = 0f,
                        false,
                        isIntegerValue = true,
                        onChangeValue = {
                            if (selectedSticker.textProps.textBorderColor == "#00FFFFFF"){
                                // When the border colour equals "#00FFFFFF", the stroke colour is
                                // set to "#FFFFFF" before the size changes, so the overlay rebuild
                                // below already sees both new values.
                                selectedSticker.textProps.changeTextStrokeColor("#FFFFFF")
                            }
                            selectedSticker.textProps.changeTextStrokeSize(it)
                            viewModel.updateGraphicsForOverlay(selectedSticker, currentOriginal)
                            viewModel.updateCurrentState(selectedSticker)
                        },
                        icon = Default.CropDin
                    )
                }
            }
        }
    }
}
