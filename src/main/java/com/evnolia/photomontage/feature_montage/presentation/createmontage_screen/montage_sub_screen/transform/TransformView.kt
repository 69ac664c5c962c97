/*
 * Reads the base image from the view model's editing state and binds two seek bars to its X and Y
 * rotation values. On each slider change, the image's adjust props are mutated first. That same
 * image object is then handed to updateCurrentState, so the view model receives an image that
 * already carries the new rotation.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.transform

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import com.evnolia.photomontage.R
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views.CustomSeekBar
import com.evnolia.photomontage.feature_montage.presentation.utils.MyModifiers

/**
 * Sliders for the X and Y rotation of the base image; every change is written back to the
 * view model's current state.
 */
@Composable
fun TransformView(
    viewModel: CreateMontageViewModel
) {
    // Read once per composition, so both onChange lambdas close over this same image instance.
    val image = viewModel.editingState.value.getBaseImage()

    // Both sliders share the range -25 to 25 with a default of 0. The sliders call
    // updateCurrentState only after changing the rotation, so moving X to 10 passes an image whose
    // xRotation is already 10.
    Column(
        modifier = MyModifiers
            .bottomBarBackground()
            .padding(top = 10.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // X Rotation
        CustomSeekBar(
            value = image.adjustProps.xRotation,
            titleId = R.string.x_rotation,
            range = -25f..25f,
            defaultValue = 0f,
            onChange = { newValue ->
                image.adjustProps.changeXRotation(newValue)
                viewModel.updateCurrentState(image)
            }
        )

        // Y Rotation
        CustomSeekBar(
            value = image.adjustProps.yRotation,
            titleId = R.string.y_rotation,
            range = -25f..25f,
            defaultValue = 0f,
            onChange = { newValue ->
                image.adjustProps.changeYRotation(newValue)
                viewModel.updateCurrentState(image)
            }
        )
    }
}
