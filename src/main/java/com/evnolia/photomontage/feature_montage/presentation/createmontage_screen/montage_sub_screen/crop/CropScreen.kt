/*
 * Builds the crop editing bar and hosts the view that shows and produces the cropped image.
 * CropScreen reads angle, flip, extra-rotation and ratio values from CropViewModel's state and
 * sends user changes back through it. buildCropWorkingView pushes that same state into a
 * CroppingView on each update pass. When CreateMontageViewModel's state reports a crop save, the
 * working view takes the cropped bitmap, may upscale it, writes two copies in parallel, registers
 * the result as the new base image and leaves the screen, while a local savingOp flag keeps the
 * view from being re-initialised, re-configured or saved twice.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.crop

import android.net.Uri

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Rotate90DegreesCw
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.NavHostController

import com.evnolia.photomontage.R
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.crop.models.CropRatioModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.crop.view.CropRatioSelectorView
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.state.SavingEditsOnBase
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views.CustomSeekBar
import com.evnolia.photomontage.feature_montage.presentation.utils.MontageScreens
import com.evnolia.photomontage.feature_montage.presentation.utils.MyModifiers
import com.evnolia.photomontage.feature_montage.utility.getMaxDim
import com.evnolia.photomontage.feature_montage.utility.ImageUtility
import com.evnolia.photomontage.feature_montage.utility.LogUtility
import com.evnolia.photomontage.feature_montage.utility.OpencvUtility
import com.evnolia.photomontage.feature_montage.utility.StorageUtils
import com.evnolia.photomontage.ui.theme.accent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.random.Random

/**
 * The controls sit in a scrollable Column whose measured height is kept, so a black cover of the
 * same size can hide them while the main view model is loading.
 */
@Composable
fun CropScreen(
    viewModel: CreateMontageViewModel,
    cropViewModel: CropViewModel
) {
    val configuration = LocalConfiguration.current
    val screenHeight = configuration.screenHeightDp
    val screenWidth = configuration.screenWidthDp
    // maxHeight is a Double in dp units used as the upper bound of heightIn; for example, an 800
    // dp tall screen gives a 280 dp cap.
    val maxHeight = screenHeight * 0.35

    val density = LocalDensity.current
    // Starts at 0.dp and is refreshed by onGloballyPositioned after layout, converted with the
    // current density, so the cover follows the Column's real, capped height.
    val boxHeight = remember { mutableStateOf(0.dp) }

    Box(
        modifier = MyModifiers.bottomBarBackground().animateContentSize(),
        contentAlignment = Alignment.TopStart
    ) {

        Column(
            modifier = Modifier
                .heightIn(0.dp, maxHeight.dp)
                .verticalScroll(rememberScrollState())
                .onGloballyPositioned { coordinates: LayoutCoordinates ->
                    boxHeight.value = density.run { coordinates.size.height.toDp() }
                },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // The value is read from state on each recomposition and every change goes
                // straight to changeAngle; the bar takes 65% of the screen width and spans -45 to
                // 45 with 0 as default.
                CustomSeekBar(
                    modifier = Modifier
                        .width((screenWidth * 0.65).dp)
                        .padding(horizontal = 2.dp, vertical = 8.dp),
                    value = cropViewModel.state.value.angle,
                    titleId = R.string.angle,
                    range = -45f..45f,
                    defaultValue = 0f,
                    onChange = { cropViewModel.changeAngle(it) }
                )
                // true means horizontal and false vertical, the same convention toggleCropFlipped
                // uses in the working view.
                IconButton(onClick = { cropViewModel.toggleFlip(true) }) {
                    FlipHorizontalIcon()
                }
                IconButton(onClick = { cropViewModel.toggleFlip(false) }) {
                    FlipVerticalIcon()
                }
                // The icon turns accent whenever extraAngle is nonzero and white when it is 0.
                IconButton(onClick = {
                    cropViewModel.changeExtraAngle()
                }) {
                    Icon(
                        imageVector = Icons.Default.Rotate90DegreesCw,
                        contentDescription = "add rotation",
                        tint = if (cropViewModel.state.value.extraAngle != 0)
                            accent else Color.White
                    )
                }
            }
            CropRatioSelectorView(viewModel, cropViewModel)
        }
        // Drawn after the Column inside a TopStart Box, so this full-width black box lies over the
        // controls and hides them for as long as loading is reported.
        if (viewModel.isLoading()) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(boxHeight.value)
                    .background(Color.Black)
            )
        }
    }
}

@Composable
fun buildCropWorkingView(
    viewModel: CreateMontageViewModel,
    montageNavController: NavHostController,
    cropViewModel: CropViewModel,
    bgScope: CoroutineScope
) {
    val context = LocalContext.current
    // Compose state read inside update, so changing it re-runs update; while true it blocks a
    // second save and stops crop settings from being re-applied to the view.
    var savingOp by remember { mutableStateOf(false) }
    val haptic = LocalHapticFeedback.current

    AndroidView(factory = {
        CroppingView(it).apply {
            // View setup is skipped if the view is created while a save is in progress.
            if (!savingOp) {
                initView(viewModel.editingState.value, viewModel.state.value) { newOp ->
                    viewModel.updateCurrentState(newOp)
                }
                // A fresh Main scope not tied to the composition; after initViewForCropping it
                // waits 500 ms and resets the ratio, which reaches the view through changeCropMode
                // on a later update pass.
                CoroutineScope(Dispatchers.Main).launch {
                    initViewForCropping(cropViewModel, viewModel)
                    delay(500)
                    cropViewModel.changeCropRatio(CropRatioModel.RESET)
                }

            }
        }
    }, update = {
        // saving from cropView
        if (viewModel.state.value.savingForCropEdits == SavingEditsOnBase.CROP && savingOp.not()) {
            // Set before launching, so update passes triggered meanwhile skip both this block and
            // the settings block below.
            savingOp = true
            it.savingFinal(true)
            viewModel.viewIsSavingSomething()
            // return@withContext only leaves the IO block, so the steps after it still run when
            // there is no cropped bitmap: the view leaves saving mode, the guard is cleared and
            // the screen is popped either way.
            bgScope.launch {
                withContext(Dispatchers.IO) {
                    val finalBitmap = it.finalCroppedBitmap ?: return@withContext
                    LogUtility.log(
                        this,
                        "saved for crop -> ${finalBitmap.width}x${finalBitmap.height}"
                    )
                    var bitmapToSave = finalBitmap

                    val resultingWidth = finalBitmap.getMaxDim()
                    // Upscaling happens only when getMaxDim returns under 500 and AI use is on;
                    // the progress shown is 80 to 94 because nextInt excludes its upper bound, and
                    // the upscale result is force-unwrapped.
                    if (resultingWidth < 500 && viewModel.croppingState.value.useAi) {
                        viewModel.showLoading(value = true, progress = Random.nextInt(80, 95))
                        delay(200)
                        bitmapToSave =
                            OpencvUtility.upscaleImage(
                                context,
                                finalBitmap,
                                4000
                            )!!
                    }
                    // The snapshot copy and the montage copy are written concurrently in the IO
                    // block, the second starting after a 10 ms delay.
                    val snapshotDeferred = async {
                        ImageUtility.saveFinalImage(
                            bitmapToSave,
                            StorageUtils.getSnapshotTmpImageUri(it.context)
                        )
                    }
                    val imageDeferred = async {
                        delay(10)
                        ImageUtility.saveImageForMontage(
                            it.context,
                            Uri.EMPTY,
                            450,
                            targetBitmap = bitmapToSave
                        )
                    }
                    // awaitAll returns results in argument order, so first is the snapshot Uri and
                    // last is the montage result, cast to a Triple whose first item is a Uri and
                    // second a Float; the third item is not used.
                    val results = awaitAll(snapshotDeferred, imageDeferred)
                    val snapshotUri = results.first() as Uri
                    val result2 = (results.last() as Triple<*, *, *>)

                    viewModel.insertNewBaseImage(
                        bitmapToSave,
                        snapshotUri,
                        result2.first as Uri,
                        result2.second as Float
                    )

                    // A 100 ms pause separates inserting the new base image from saving the
                    // snapshot under the same Uri.
                    delay(100)
                    viewModel.saveSnapshot(it.context, snapshotUri)
                }
                // Ends saving mode on the view, releases the guard, returns to the previous screen
                // and gives a long-press haptic.
                it.savingFinal(false)
                savingOp = false
                montageNavController.popBackStack()
                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
            }
        }

        if (savingOp.not()) {
            // The base image is shown only when the current route is exactly the Base screen's
            // route; a null destination counts as not showing it.
            it.setShowingBaseImage(
                montageNavController.currentDestination?.route == MontageScreens.Base.route
            )
            it.changeCropMode(cropViewModel.state.value.croppingRatio)

            // These calls run on every update pass while a flag is true, not only when it changes.
            if (cropViewModel.state.value.toggleFlippedH) {
                it.toggleCropFlipped(true)
            }
            if (cropViewModel.state.value.toggleFlippedV) {
                it.toggleCropFlipped(false)
            }
            // toInt truncates toward zero, so 12.7 becomes 12 and -12.7 becomes -12.
            it.changeAngle(cropViewModel.state.value.angle.toInt())
            it.changeExtraAngle(cropViewModel.state.value.extraAngle)
            // An explicit redraw is requested only when the state asks for it.
            if (cropViewModel.state.value.forceViewToInvalidate) {
                it.requestInvalidate()
            }
        }
    })
}
