/*
 * Builds the screen for cutting part of an image into a sticker. The screen has a native working
 * view inside AndroidView, a see-through tool overlay for draw mode and brush radius or offset, a
 * dialog that asks whether to keep the cut result, and a loading layer on top. CutViewModel's
 * state drives each part: cuttedImageUri opens the dialog, touching hides the tools, and
 * gettingImage starts extraction of the cut image. Mode, radius, offset and mask color are pushed
 * into the native view on each update pass. CreateMontageViewModel supplies the editing state and
 * the loading check, and SegmentationViewModel supplies the subject path. The
 * callingForImageSelection flag swaps what the first and third tool buttons select, and it hides
 * the save-cut switch.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Brush
import androidx.compose.material.icons.filled.Gesture
import androidx.compose.material.icons.filled.Undo
import androidx.compose.material.icons.filled.VerticalAlignTop
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.evnolia.photomontage.R
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.CutViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views.ButtonWithText
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views.CustomSeekBar
import com.evnolia.photomontage.feature_montage.utility.SegmentationViewModel
import com.evnolia.photomontage.ui.theme.backgroundScreen

/**
 * Reads cutViewModel.state.value separately at each use instead of copying it once, so every
 * branch below sees the value current at that point of composition. onImageAdded is reached only
 * through the Yes button's action.
 */
@Composable
fun CutImageLayout(
    cutViewModel: CutViewModel,
    viewModel: CreateMontageViewModel,
    segmentationViewModel: SegmentationViewModel,
    callingForImageSelection: Boolean = false,
    onImageAdded: (Boolean) -> Unit
) {
    // Sets the working column to 87 percent of the screen height in dp. For example, an 800 dp
    // tall screen gives 800 * 0.87 = 696 dp, which becomes the column height through .dp.
    val screenHeight = LocalConfiguration.current.screenHeightDp * 0.87f
    val context = LocalContext.current
    val state = cutViewModel.state

    // display an alert dialog to show the final cut image
    if (state.value.cuttedImageUri != null) {
        // Tapping outside the dialog or pressing back calls resetCuttedImageUri directly. That
        // closes the dialog without calling onImageAdded, just like the No path.
        AlertDialog(
            onDismissRequest = { cutViewModel.resetCuttedImageUri() },
            buttons = {
                Row(
                    modifier = Modifier
                        .padding(horizontal = 25.dp, vertical = 8.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    Button(
                        onClick = ResetCuttedImageUriAction(cutViewModel),
                        colors = ButtonDefaults.buttonColors(backgroundColor = Color.Red)
                    ) { Text(text = "No") }

                    // Arrangement.End pushes both buttons to the right edge, and this 30 dp start
                    // padding is the only gap between No and Yes.
                    Spacer(modifier = Modifier.padding(start = 30.dp))

                    // Reports acceptance with the current save-cut setting; onImageAdded clears
                    // the uri. No only clears it and never calls onImageAdded.
                    Button(onClick = SavingCutImagesAction(onImageAdded, cutViewModel)) { Text(text = "Yes") }
                }
            },
            title = {
                    Text(
                        text = stringResource(R.string.is_the_image_good),
                        textAlign = TextAlign.Center,
                        modifier = Modifier.fillMaxWidth()
                    )
            },
            text = {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = stringResource(R.string.do_you_want_to_use_image),
                        textAlign = TextAlign.Start,
                        modifier = Modifier.fillMaxWidth()
                    )

                    // The preview is a square 70 percent of the screen width. On a 400 dp wide
                    // screen the square is 280 dp. The padding applied after size shrinks the
                    // drawing area to 272 by 240 dp.
                    val imageDimension = (LocalConfiguration.current.screenWidthDp * 0.7).dp

                    // Coil loads the cut result straight from cuttedImageUri, and a new request is
                    // built on each composition of the dialog.
                    AsyncImage(
                        model = ImageRequest.Builder(context = context)
                            .data(state.value.cuttedImageUri)
                            .build(),
                        contentDescription = "Cutted image",
                        modifier = Modifier
                            .size(width = imageDimension, height = imageDimension)
                            .padding(horizontal = 4.dp, vertical = 20.dp)
                    )

                    // In image-selection mode the save option is not composed at all, so the
                    // saving flag keeps whatever value cutFilesState already holds.
                    if (!callingForImageSelection) {
                        // Tapping the row flips the current flag. The switch below passes its new
                        // checked value directly, so both paths end in savingCuts.
                        Row(
                            modifier = Modifier.clickable(onClick = SaveCutsAction(cutViewModel, context)),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The label is part of the clickable row, so tapping the text also
                            // flips the saving flag.
                            Text(
                                text = stringResource(R.string.save_cut_image),
                                modifier = Modifier.padding(horizontal = 6.dp),
                                fontSize = 12.sp
                            )
                            // The switch reads cutFilesState, a separate state holder from state.
                            // Changes to the saving flag therefore show here and not in the mode
                            // or radius fields.
                            Switch(
                                checked = cutViewModel.cutFilesState.value.savingCutImages,
                                onCheckedChange = SaveCutsWithFlagAction(cutViewModel, context)
                            )
                        }
                    }

                }
            },
            backgroundColor = Color.Black,
        )
    }

    // The loading layer is composed after the column, so it draws on top of the working view and
    // the tools when shown.
    Box(contentAlignment = Alignment.TopStart) {
        // The fixed height keeps the working view and the overlay inside 87 percent of the screen,
        // whatever the image size.
        Column(
            modifier = Modifier
                .height(screenHeight.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // BottomCenter places the tool overlay at the bottom of the working view, over it, not
            // below it.
            Box(contentAlignment = Alignment.BottomCenter) {
                // The same selection flag is passed on so the native view can set itself up for
                // either use.
                BuildCutImageWorkingView(viewModel, segmentationViewModel, cutViewModel, callingForImageSelection)

                // While state.touching is true the overlay is not composed, so the whole working
                // view is visible and the tool buttons cannot take touches.
                if (!state.value.touching) {
                    // The 40 percent black backing keeps the accent-colored tools readable over
                    // any image.
                    Column(
                        modifier = Modifier
                            .background(Color.Black.copy(alpha = 0.4f))
                            .padding(top=8.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {

                        // DRAW OPERATION

                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceEvenly,
                            verticalAlignment = Alignment.Top
                        ) {

                            // The nested if swaps targets in selection mode: this Line button then
                            // selects UNDO and is fully opaque only in UNDO mode. For example,
                            // with callingForImageSelection true, mode UNDO gives alpha 1f and
                            // mode ERASE gives 0.7f. The Undo button further down mirrors this.
                            ButtonWithText(
                                modifier = Modifier.alpha(if (if (callingForImageSelection) state.value.mode == CutImageCode.UNDO else state.value.mode == CutImageCode.ERASE) 1f else 0.7f),
                                iconVector = Icons.Default.Gesture,
                                textId = R.string.line,
                                textBelow = true,
                                textSize = 11.sp,
                                iconSize = 14.dp,
                                onTap = { cutViewModel.changeMode(if (callingForImageSelection) CutImageCode.UNDO else CutImageCode.ERASE) },
                                tint = colorResource(id = R.color.accent),
                            )

                            // Lasso selects the same mode in both uses, so it needs no swap.
                            ButtonWithText(
                                modifier = Modifier.alpha(if (state.value.mode == CutImageCode.LASSO) 1f else 0.7f),
                                iconVector = ImageVector.vectorResource(id = R.drawable.lasso_select_fill0_wght400_grad0_opsz24),
                                textId = R.string.lasso,
                                textBelow = true,
                                textSize = 11.sp,
                                iconSize = 14.dp,
                                onTap = { cutViewModel.changeMode(CutImageCode.LASSO) },
                                tint = colorResource(id = R.color.accent),
                            )

                            // This is the mirror of the Line button. In selection mode it selects
                            // ERASE and highlights on ERASE, otherwise it selects UNDO.
                            ButtonWithText(
                                modifier = Modifier.alpha(if (if (callingForImageSelection) state.value.mode == CutImageCode.ERASE else state.value.mode == CutImageCode.UNDO) 1f else 0.7f),
                                iconVector = Icons.Default.Undo,
                                textId = R.string.undo,
                                textBelow = true,
                                textSize = 11.sp,
                                iconSize = 14.dp,
                                onTap = { cutViewModel.changeMode(if (callingForImageSelection) CutImageCode.ERASE else CutImageCode.UNDO) },
                                tint = colorResource(id = R.color.accent),
                            )

                        }

                        // FREEHAND OPTIONS

                        Row(
                            modifier = Modifier.padding(horizontal = 6.dp, vertical = 6.dp),
                            horizontalArrangement = Arrangement.SpaceAround,
                            verticalAlignment = Alignment.Top
                        ) {

                            // radius offset switch
                            Row(
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top
                            ) {
                                // Both this button and the next call the same toggle, so tapping
                                // either one flips between radius and offset editing. The opacity
                                // shows which is active: this one is bright while
                                // showingDrawingRadius is true.
                                ButtonWithText(
                                    modifier = Modifier.padding(2.dp)
                                        .alpha(if (state.value.showingDrawingRadius) 1f else 0.4f),
                                    iconVector = Icons.Default.Brush,
                                    onTap = { cutViewModel.toggleShowingDrawingRadius() }
                                )

                                // This button is bright while showingDrawingRadius is false, which
                                // is the opposite of the brush button above.
                                ButtonWithText(
                                    modifier = Modifier.padding(2.dp)
                                        .alpha(if (state.value.showingDrawingRadius) 0.4f else 1f),
                                    iconVector = Icons.Default.VerticalAlignTop,
                                    onTap = { cutViewModel.toggleShowingDrawingRadius() }
                                )

                            }

                            // Only one slider is shown at a time. Both feed the values that
                            // BuildCutImageWorkingView passes to changeFreeHandRadius. The offset
                            // slider spans 0 to 60 with default 0 and, like the radius slider,
                            // sends -1f to its change method on finish.
                            if (state.value.showingDrawingRadius) {

                                // The radius slider spans 0 to 80 with default 20. Its finish
                                // action sends -1f to changeRadius instead of a slider value.
                                CustomSeekBar(
                                    value = state.value.drawingRadius,
                                    titleId = R.string.paint_size,
                                    range = 0f..80f,
                                    defaultValue = 20f,
                                    showDegrees = false,
                                    showIntegerValue = true,
                                    onChange = { cutViewModel.changeRadius(it) },
                                    onChangeFinished = { cutViewModel.changeRadius(-1f) },
                                    titleScreenWidth = 0.17,
                                    addingEndPadding = false,
                                    iconVector = Icons.Default.Brush
                                )
                            } else {
                                // offset width
                                CustomSeekBar(
                                    value = state.value.drawingOffset,
                                    titleId = R.string.paint_offset,
                                    range = 0f..60f,
                                    defaultValue = 0f,
                                    showDegrees = false,
                                    showIntegerValue = true,
                                    onChange = { cutViewModel.changeOffset(it) },
                                    onChangeFinished = { cutViewModel.changeOffset(-1f) },
                                    titleScreenWidth = 0.17,
                                    addingEndPadding = false,
                                    iconVector = Icons.Default.VerticalAlignTop
                                )
                            }

                        }

                    }
                }

            }
        }
        // viewModel.isLoading() is polled during composition. When it is true, a 60 percent black
        // layer with a centered spinner fills the box, which is sized by the column.
        if (viewModel.isLoading()) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.6f)),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                CircularProgressIndicator()
            }

        }
    }

}

/**
 * Hosts the native cut view and configures it entirely from the update lambda. The steps run in
 * order: the montage state and callbacks, then cut setup, then the masks, then brush, color and
 * mode, then invalidation. Extraction of the cut image runs last, after all settings are applied.
 */
@Composable
fun BuildCutImageWorkingView(
    viewModel: CreateMontageViewModel,
    segmentationViewModel: SegmentationViewModel,
    cutImageViewModel: CutViewModel,
    isForImageSelection: Boolean = false
) {

    // The value is remembered as false and nothing here changes it, so the mask and settings block
    // below runs on every update pass.
    val doNotUpdate = remember { false }
    // This context is passed on to showCuttedImage when the cut image is extracted.
    val context = LocalContext.current

    // The backgroundScreen color fills the 10 dp padding area around the native view.
    Box(
        modifier = Modifier.background(backgroundScreen),
        contentAlignment = Alignment.TopStart
    ) {
        // CutImageWorkViewFactory creates the view once. The update lambda then runs after
        // creation and again each time recomposition calls it, so every call inside must be fine
        // to repeat.
        AndroidView(
            factory = CutImageWorkViewFactory,
            modifier = Modifier
                .padding(horizontal = 10.dp, vertical = 10.dp),
            update = {
                it.initView(viewModel.editingState.value, viewModel.state.value, UpdateCurrentStateHandler(viewModel))
                it.initUpdateViewConfig(UpdateBaseViewConfigHandler(cutImageViewModel))
                it.initViewForCut(viewModel, cutImageViewModel, isForImageSelection)
                if (!doNotUpdate) {
                    // init all views and masks
                    it.addSubjectMask(segmentationViewModel.segmentationState.value.addingTargetPath, segmentationViewModel)
                    // The subject mask from segmentation is added first, then the cut model's
                    // initial mask with its editing overlay. After that, the radius is truncated
                    // to Int and passed together with showingRadius and the offset.
                    it.addInitialMask(cutImageViewModel.state.value.initialMask, cutImageViewModel.editingOverlay, cutImageViewModel)

                    // now update view
                    it.changeFreeHandRadius(cutImageViewModel.state.value.drawingRadius.toInt(), cutImageViewModel.state.value.showingRadius, cutImageViewModel.state.value.drawingOffset)
                    it.changeMaskColor(cutImageViewModel.state.value.maskColor)
                    it.changeMode(cutImageViewModel.state.value.mode)
                    // The invalidateView flag is forwarded last, after the mode and color are set,
                    // so any forced redraw uses the new settings.
                    it.forceInvalidate(cutImageViewModel.state.value.invalidateView)
                }
                if (cutImageViewModel.state.value.gettingImage) {
                    // This runs on every update pass while gettingImage stays true. Each run hands
                    // its loading flag to showLoading on the montage view model.
                    cutImageViewModel.showCuttedImage(context, it, ShowLoadingHandler(viewModel))
                }
            }
        )
    }


}
