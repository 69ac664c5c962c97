/*
 * Shows the repair step's bottom controls and hosts the repair drawing view. RepairScreen reads
 * RepairViewModel's state and CreateMontageViewModel's editing state to draw the mode buttons,
 * brush size bar, segmentation results and the undo and launch buttons. Taps go back to the two
 * view models. buildRepairWorkingView embeds a RepairView and copies the view-model state into it
 * on each update pass. When startProcessing is set, it pulls the drawn mask from the view and
 * starts the repair; when the montage asks to save for REPAIR, it launches FinishRepairAction
 * once, guarded by a remembered flag.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.repair

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Brush
import androidx.compose.material.icons.filled.Gesture
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Undo
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.NavHostController
import com.evnolia.photomontage.R
import com.evnolia.photomontage.feature_montage.presentation.MainActivity
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.state.SavingEditsOnBase
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views.ButtonWithText
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views.CustomSeekBar
import com.evnolia.photomontage.feature_montage.presentation.utils.MontageScreens
import com.evnolia.photomontage.feature_montage.presentation.utils.MyModifiers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Screen used to repair an image
 */

@Composable
fun RepairScreen(
    viewModel: CreateMontageViewModel,
    repairViewModel : RepairViewModel
) {
    // Reading these .value properties during composition subscribes RepairScreen to them, so any
    // change to either state recomposes the controls.
    val repairState = repairViewModel.state.value
    val editState = viewModel.editingState.value
    val haptic = LocalHapticFeedback.current
    val screenHeight = LocalConfiguration.current.screenHeightDp
    val context = LocalContext.current
    // force the repair view to redraw when requested
    if (editState.forceCurrentViewInvalidate){
        // Runs during composition, so it is called on every recomposition while the flag stays
        // true, not just once.
        repairViewModel.forceInvalidate()
    }

    // animateContentSize smooths the height change when the controls swap with the shorter
    // processing placeholder.
    Box(modifier = MyModifiers.bottomBarBackground()
        .animateContentSize().padding(bottom = 10.dp)){
        if (repairState.processing){
            // While processing, an empty box fills the bar at 20% of the screen height, for
            // example 160dp on an 800dp screen, so no control can be tapped.
            Box(modifier = Modifier
                .fillMaxWidth()
                .height((screenHeight * 0.2).dp).align(Alignment.Center)) {
            }
        }else{
            Column(modifier = Modifier.padding(horizontal = 10.dp)) {
                // pick mode of drawing
                Row(modifier = Modifier.padding(vertical = 5.dp), verticalAlignment = Alignment.CenterVertically) {
                    // Both mode buttons share one look; the selected mode is shown only by alpha,
                    // 1 for the active section and 0.65 for the other.
                    Row(verticalAlignment = Alignment.Top) {
                        // Switches to DRAWING mode and gives a haptic tick; the view picks up the
                        // new mode in buildRepairWorkingView's update pass.
                        ButtonWithText(
                            iconVector = Icons.Default.Gesture,
                            textId = R.string.line,
                            textSize = 11.sp,
                            innerPadding = 14.dp,
                            buttonColor = colorResource(id = R.color.accent),
                            onTap = {
                                repairViewModel.changeMode(EraserCode.DRAWING)
                                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                            },
                            modifier = Modifier.alpha(if (repairState.section == EraserCode.DRAWING) 1f else 0.65f))
                        // Fixed 6dp gap between the two mode buttons.
                        Box(modifier = Modifier.width(6.dp))
                        // Same as the line button, but selects LASSO.
                        ButtonWithText(
                            iconVector = ImageVector.vectorResource(R.drawable.lasso_select_fill0_wght400_grad0_opsz24),
                            textId = R.string.lasso,
                            textSize = 11.sp,
                            buttonColor = colorResource(id = R.color.accent),
                            innerPadding = 14.dp,
                            onTap = { repairViewModel.changeMode(EraserCode.LASSO)
                                haptic.performHapticFeedback(HapticFeedbackType.LongPress) },
                            modifier = Modifier.alpha(if (repairState.section == EraserCode.LASSO) 1f else 0.65f))
                    }
                    // Brush size slider over 0 to 80 with a default of 20. Each drag step passes
                    // the value to changeRadius, and the end of the drag passes -1f instead of a
                    // size.
                    CustomSeekBar(
                        titleId = R.string.paint_size,
                        value = repairState.drawingRadius,
                        range = 0f..80f,
                        defaultValue = 20f,
                        showDegrees = false,
                        onChange = { repairViewModel.changeRadius(it) },
                        onChangeFinished = { repairViewModel.changeRadius(-1f) },
                        titleScreenWidth = 0.17,
                        iconVector = Icons.Default.Brush
                        )
                }

                // Segmentation area: a spinner while searching, then either the result strip or a
                // "none found" message.
                Column {
                    if (repairViewModel.state.value.searchingResults){
                            // Square spinner at 15% of screen width; on a 400dp-wide screen that
                            // is 60dp, less 7dp padding on each side.
                            CircularProgressIndicator(
                                modifier = Modifier
                                    .size(
                                        width = (LocalConfiguration.current.screenWidthDp * 0.15).dp,
                                        height = (LocalConfiguration.current.screenWidthDp * 0.15).dp
                                    )
                                    .padding(7.dp),
                                strokeWidth = 3.dp
                            )
                    }else {
                        //check if there are results
                        if (repairViewModel.segmentationState.value.hasResults()) {
                            // One horizontally scrolling strip holds every segmentation result.
                            LazyRow(modifier = Modifier.padding(horizontal = 14.dp, vertical = 4.dp)) {
                                // Read inside the LazyRow builder, so the item count matches the
                                // list at the time of this composition.
                                val imagesList = repairViewModel.segmentationState.value.list
                                // A new RepairItemContent is built for each index, and its Content
                                // draws that single entry of imagesList.
                                items(imagesList.size) { index ->
                                    with(RepairItemContent(
                                        imagesList,
                                        context,
                                        repairViewModel
                                    )) { Content(index) }
                                }
                            }
                        } else {
                            // Shown when the search has finished without results, in place of the
                            // strip.
                            Text(
                                text = stringResource(R.string.no_segmentations_found),
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 14.dp, vertical = 8.dp),
                                color = Color.White,
                                fontSize = 14.sp,
                                textAlign = TextAlign.Center
                            )
                        }
                    }
                }

                // Bottom row: undo on the left, and the launch button taking the remaining width.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // action buttons
                    ButtonWithText(
                        iconVector = Icons.Default.Undo,
                        tint = Color.Black,
                        onTap = {
                            viewModel.removeLastDrawing(); repairViewModel.forceInvalidate(); haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                        },
                        enabled = editState.drawingOrDrawingResultToBeRemove() > 0)

                    // Turns on the montage loading overlay before asking RepairViewModel to start
                    // inpainting. The view then sees startProcessing in its update pass and
                    // supplies the mask.
                    ButtonWithText(
                        iconVector = Icons.Default.PlayArrow, textId = R.string.launch_repair,
                        onTap = {viewModel.showLoading(true); repairViewModel.startingInpaint()},
                        modifier = Modifier
                            .fillMaxWidth().padding(horizontal = 10.dp),
                        textSize = 14.sp,
                        enabled = editState.canLaunchRepair(),
                        innerPadding = 22.dp,
                    )
                }
            }
        }
    }
}

/**
 * The update lambda is re-run by Compose whenever the snapshot state it reads changes, so every
 * view-model field read below acts as a trigger for pushing state into RepairView.
 */
@Composable
fun buildRepairWorkingView(
    viewModel: CreateMontageViewModel,
    montageNavController: NavHostController,
    repairViewModel: RepairViewModel,
    bgScope : CoroutineScope
) {
    // The flag stops the save from being launched a second time by later update passes or
    // recompositions. Once set, it also skips the view sync further down.
    var state by remember{ mutableStateOf(false) }
    // Captured here because the update and coroutine code run outside composition, where the
    // composition locals can't be read.
    val haptic = LocalHapticFeedback.current
    val context = LocalContext.current
    // The cast throws ClassCastException unless the hosting context is a MainActivity, which
    // launchRepair needs.
    val activity = LocalContext.current as MainActivity

        //Custom view inside android view
    AndroidView(factory = { ctx ->
        val view = RepairView(ctx)
        // check for subjects in the base image when the view is created
            val uri = viewModel.baseOverlay.originalUri
            if (uri != null){
                // Runs only from the factory, so the subject search starts once per created
                // RepairView and only when the base image has a source URI.
                repairViewModel.checkForSubjects(context, uri)
                // Gives RepairViewModel a callback into the montage view model so it can end the
                // loading display once the subject check is done.
                repairViewModel.initLoadingDone(ShowLoadingCallback(viewModel))
            }

        return@AndroidView view
    }, update = { view ->
        // check for other updates
        view.initView(viewModel.editingState.value, viewModel.state.value, UpdateCurrentStateCallback(viewModel))
        view.initViewForRepair(viewModel, repairViewModel)


        // to save id current state is saving
        if (viewModel.state.value.savingForCropEdits == SavingEditsOnBase.REPAIR && ! state){

            // Set before the launch so later update passes can't start a second save, and so the
            // sync block below is skipped in this same pass.
            state = true
            // Marks the montage as busy saving before the background work starts.
            viewModel.viewIsSavingSomething()
                // The save runs in bgScope, not in the update lambda, so the finishing work
                // doesn't block the UI thread's update pass.
                bgScope.launch{
                // Builds a FinishRepairAction with the navigation, haptics, both view models and
                // this view, and calls it at once.
                FinishRepairAction(montageNavController, haptic, repairViewModel, viewModel, view)()
            }
        }
        // if not loading or processing
        if (!state){

            // show grid if necessary and not in a child screen from base
            val currentDestination = montageNavController.currentDestination
            // The base image is treated as shown only when the current route is exactly the Base
            // screen; a null destination counts as not showing.
            view.setShowingBaseImage(currentDestination?.route == MontageScreens.Base.route)

            //update sizes
            view.changeFreeHandRadius(repairViewModel.state.value.drawingRadius.toInt(), repairViewModel.state.value.showingRadius)
            //update drawing od view
            view.changeMode(repairViewModel.state.value.section)
            //update object to recognise it changed
            view.forceInvalidate(repairViewModel.state.value.invalidateView)
            // update subject mask to recognise it changed
            view.addSubjectMask(repairViewModel.state.value.addingPath, repairViewModel.state.value.addingPathId)

            //check if it needs to prepare data
            if (repairViewModel.state.value.startProcessing) {
                // If the view returns no mask, nothing is launched and startProcessing stays as it
                // was.
                val mask = view.getBitmapMask()
                if (mask != null) {
                    // Sends the drawn mask and the base overlay bitmap to the repair, with a
                    // callback for its result.
                    repairViewModel.launchRepair(
                        activity = activity, mask, viewModel.baseOverlay.bitmap,
                        {
                            // The result is stored first, then the mode is set to FINISHED, then
                            // RepairResultHandler applies it to the montage.
                            repairViewModel.setSegmentationResult(it)
                            repairViewModel.changeMode(EraserCode.FINISHED)
                            RepairResultHandler(viewModel, repairViewModel, context)(it)
                        }
                    )
                }
            }
        }
    })
}
