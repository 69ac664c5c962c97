/*
 * Renders the denoise panel of the montage editor, with a row of mode buttons, a hint for the
 * chosen mode and a launch button. A DenoiseViewModel holds the selected mode and its own loading
 * flag, while the shared CreateMontageViewModel holds the image being edited and the app-wide
 * loading overlay. Pressing launch sends the current base image to the denoise view model. If the
 * result is non-null, the screen discards drafts, waits briefly, inserts the result as a new draft
 * base image and then hides the overlay. While the denoise view model reports loading, only an
 * empty placeholder is drawn.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.denoise

import androidx.activity.compose.BackHandler
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import com.evnolia.photomontage.R
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views.ButtonWithText
import com.evnolia.photomontage.feature_montage.presentation.utils.MyModifiers
import com.evnolia.photomontage.feature_montage.utility.LogUtility
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun DenoiseScreen(
    viewModel: CreateMontageViewModel,
){
    val vm: DenoiseViewModel = hiltViewModel()
    val state = vm.state.value
    val montageState = viewModel.editingState.value

    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val screenHeight = configuration.screenHeightDp

    // This is called on every recomposition. The callback passes the denoise view model's loading
    // flag and percentage to the shared overlay.
    vm.initLoadingPercentage { loading, percentage ->
        viewModel.showLoading(loading, percentage)
    }

    // The handler is enabled only while the shared view model is loading, so a back press is
    // consumed and only logged. When not loading, the handler is disabled and back presses reach
    // other handlers.
    BackHandler(
        enabled = viewModel.isLoading(),
    ) {
        if (viewModel.isLoading()) {
            LogUtility.log("DenoiseScreen", "Not backing because loading")
        }
    }

    // animateContentSize animates the height change when the content switches between the controls
    // and the placeholder below.
    Box(
        modifier = MyModifiers.bottomBarBackground()
            .animateContentSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // This flag comes from the denoise view model, not from the shared overlay state.
        if (!state.isLoading) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Spacer(Modifier.height(6.dp))
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 8.dp),
                    horizontalArrangement = Arrangement.SpaceAround,
                    verticalAlignment = Alignment.Top,
                ) {
                    // One button is drawn per enum constant, in declaration order. The selected
                    // mode is fully opaque and the others are dimmed to 0.65 alpha.
                    for (mode in DenoiseMode.values()) {
                        ButtonWithText(
                            Modifier.alpha(
                                if (mode == state.mode) {
                                    1f
                                } else {
                                    0.65f
                                }
                            ),
                            iconVector = mode.icon,
                            textId = mode.string,
                            textBelow = true,
                            textSize = 12.sp,
                            iconSize = 16.dp,
                            buttonColor = colorResource(R.color.accent)
                        ) {
                            // Only the mode is changed here; nothing is processed until the launch
                            // button is pressed.
                            vm.changeMode(mode)
                        }
                    }
                }
                // The hint text comes from the string resource attached to the selected mode.
                Text(
                    stringResource(state.mode.hint),
                    modifier = Modifier
                        .padding(vertical = 10.dp)
                        .fillMaxWidth(),
                    color = Color.White,
                    textAlign = TextAlign.Center,
                    fontSize = 13.sp
                )
                ButtonWithText(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(10.dp),
                    iconVector = Icons.Default.PlayArrow,
                    textId = R.string.launch_denoise,
                    textSize = 15.sp,
                    iconSize = 30.dp,
                    enabled = !state.isLoading
                ) {
                    // The overlay is shown before the denoise call starts. The only place this
                    // screen hides it is after the result has been inserted.
                    viewModel.showLoading(true)
                    vm.launchDenoise(montageState.getBaseImage(true).bitmap, context) { image ->
                        if (image != null) {
                            // A fresh CoroutineScope is not tied to the composition, so this work
                            // continues even if the screen leaves composition.
                            CoroutineScope(Dispatchers.IO).launch {
                                // Drafts are discarded before the new image is inserted, and the
                                // insert waits a further 500 ms after that.
                                viewModel.discardDrafts()
                                delay(500)
                                // The denoised bitmap is stored as a draft together with its uri,
                                // thumbnail uri and thumbnail rendering scale.
                                viewModel.insertNewBaseImage(
                                    bitmap = image.bitmap,
                                    uri = image.uri,
                                    thumbUri = image.thumbUri,
                                    isDraft = true,
                                    thumbRenderingScale = image.thumbScale
                                )
                                viewModel.showLoading(false)
                            }
                        }
                    }
                }
            }
        }else{
            // The placeholder height is 20% of the screen height in dp; for example, an 800 dp
            // tall screen gives 160 dp.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height((screenHeight * 0.2).toFloat().dp)
            )
        }
    }
}
