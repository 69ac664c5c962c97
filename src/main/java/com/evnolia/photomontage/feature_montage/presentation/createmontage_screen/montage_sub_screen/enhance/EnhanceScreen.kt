/*
 * Renders the enhance panel of the montage editor: a row of mode tabs, a hint for the chosen mode,
 * and a button that runs enhancement on the current base image. It pairs the screen-wide
 * CreateMontageViewModel, which owns the edit state and the loading display, with a Hilt-provided
 * EnhanceViewModel that holds the selected mode and its own loading flag. Progress reported by the
 * enhance view model is forwarded to the parent's loading display. A non-null result replaces the
 * base image after drafts are discarded.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.enhance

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
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.state.CreateMontageEditState
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views.ButtonWithText
import com.evnolia.photomontage.feature_montage.presentation.utils.MyModifiers
import com.evnolia.photomontage.feature_montage.utility.LogUtility
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun EnhanceScreen(viewModel: CreateMontageViewModel) {

    // Obtained through Hilt, so the mode and loading state survive recomposition instead of being
    // rebuilt on each pass.
    val viewModelEnhance = hiltViewModel<EnhanceViewModel>()

    val state = viewModelEnhance.state.value
    // Cast without a check, so this screen may only be shown while the editing state is a
    // CreateMontageEditState; any other type throws here.
    val editingState = viewModel.editingState.value as CreateMontageEditState
    val context = LocalContext.current
    val configuration = LocalConfiguration.current
    val screenHeight = configuration.screenHeightDp

    // Runs on every recomposition, registering a callback that passes each loading flag and
    // percentage to the parent so one overlay shows progress.
    viewModelEnhance.initLoadingPercentage { isLoading, percent ->
            viewModel.showLoading(isLoading, percent)
        }

    // Enabled only while loading, so a back press is consumed and merely logged; when idle, back
    // falls through to the next handler.
    BackHandler(enabled = viewModel.isLoading()) {
        if(viewModel.isLoading())
        LogUtility.log("DenoiseScreen", "Not backing because loading")
    }

    Box(
        MyModifiers.bottomBarBackground()
            .animateContentSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // While the enhance view model is loading, the controls are swapped for an empty box, so
        // no second run can be started from here.
        if(!state.isLoading){
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                // Small top gap above the tabs.
                Spacer(modifier = Modifier.height(6.dp))

                /* Tabs */
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(vertical = 8.dp),
                    horizontalArrangement = Arrangement.SpaceAround,
                    verticalAlignment = Alignment.Top
                ) {

                    // One tab per EnhanceMode entry, in declaration order; the selected mode is
                    // fully opaque and the rest are dimmed to 0.65 alpha.
                    for (mode in EnhanceMode.values()) {
                        ButtonWithText(
                            Modifier.alpha(if (mode == state.mode) 1f else 0.65f),
                            iconVector = mode.icon,
                            textId = mode.string,
                            textBelow = true,
                            textSize = 12.sp,
                            iconSize = 16.dp,
                            buttonColor = colorResource(R.color.accent),
                            onTap = {
                                viewModelEnhance.changeMode(mode)
                            })
                    }
                }

                /* Hint text */
                Text(
                    text = stringResource(id = state.mode.hint),
                    modifier = Modifier
                        .padding(vertical = 10.dp)
                        .fillMaxWidth(),
                    color = Color.White,
                    fontSize = 13.sp,
                    textAlign = TextAlign.Center,
                )

                /* Execute button */
                ButtonWithText(modifier = Modifier
                    .fillMaxWidth()
                    .padding(10.dp),
                    iconVector = Icons.Default.PlayArrow,
                    textId = R.string.launch_ai_boost,
                    enabled = !state.isLoading,
                    textSize = 15.sp,
                    iconSize = 30.dp,
                    onTap = {
                        viewModel.showLoading(true)
                        viewModelEnhance.launchEnhance(
                            editingState.getBaseImage(discardDraft = true).bitmap,
                            editingState.getBaseImage().thumbRenderingUri,
                            context
                        ) {
                            // Only a non-null result is applied to the montage.
                            if (it != null) {
                                // Runs on the IO dispatcher in a scope not tied to this
                                // composable, so the work continues even if the panel leaves
                                // composition.
                                CoroutineScope(Dispatchers.IO).launch {
                                    viewModel.discardDrafts()
                                    // Keeps a fixed 500 ms gap between discarding drafts and
                                    // inserting the new image.
                                    delay(500L)
                                    viewModel.insertNewBaseImage(
                                        it.bitmap,
                                        it.uri,
                                        it.thumbUri,
                                        it.thumbScale,
                                        true
                                    )
                                    // The loading display is cleared only after the new base image
                                    // has been inserted.
                                    viewModel.showLoading(false)
                                }
                            }
                        }
                    }
                )

            }
        }else{
            // Placeholder sized to 20% of the screen height, so the panel does not collapse while
            // loading; for an 800 dp tall screen it is 160 dp, and animateContentSize animates the
            // change.
            Box(modifier = Modifier
                .fillMaxWidth()
                .height(
                    (screenHeight * 0.2).toFloat().dp
                )
            )
        }
    }
}
