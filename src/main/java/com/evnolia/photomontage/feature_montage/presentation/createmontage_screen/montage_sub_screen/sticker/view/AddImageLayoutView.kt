/*
 * Lets the user add a picture to the montage from the gallery, an online search, or a cut-out
 * taken from an image. A remembered ImageSearchStep value picks what both the top row and the body
 * show. The back button and the system back key walk that value back to NONE. From NONE they leave
 * the section through StickerViewModel.changeSection. Gallery picks go through one shared
 * launcher. Its result either starts a cut or adds the image, depending on the step at the moment
 * the result arrives. Two dialogs share state with the cut flow: one lists detected subjects, the
 * other confirms deleting a saved cut.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view

import android.Manifest
import android.net.Uri
import android.os.Build
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.staggeredgrid.LazyVerticalStaggeredGrid
import androidx.compose.foundation.lazy.staggeredgrid.StaggeredGridCells
import androidx.compose.foundation.lazy.staggeredgrid.items
import androidx.compose.foundation.lazy.staggeredgrid.rememberLazyStaggeredGridState
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Collections
import androidx.compose.material.icons.filled.ContentCut
import androidx.compose.material.icons.filled.ImageSearch
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.evnolia.photomontage.R
import com.evnolia.photomontage.feature_montage.presentation.MainActivity
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.CutViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.PixabayViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.StickerScreenState
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.StickerViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.TenorViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views.BottomSheetBackButton
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views.ButtonWithText
import com.evnolia.photomontage.feature_montage.utility.LogUtility
import com.evnolia.photomontage.feature_montage.utility.SegmentationViewModel
import com.evnolia.photomontage.feature_montage.utility.getFile
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Entry composable for the add-image panel. CreateMontageViewModel owns the montage and its
 * overlays. StickerViewModel handles leaving the section and running subject detection. Everything
 * else is local remembered state or view models fetched below.
 */
@Composable
fun AddImageLayoutView(
    viewModel: CreateMontageViewModel,
    stickerViewModel: StickerViewModel
) {
    val context = LocalContext.current

    // hiltViewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so these
    // survive recomposition and are shared with other composables under the same owner.
    val tenorViewModel: TenorViewModel = hiltViewModel()
    val pixabayViewModel: PixabayViewModel = hiltViewModel()
    val cutViewModel: CutViewModel = hiltViewModel()

    val configuration = LocalConfiguration.current

    // 99% of the screen width in dp: a 400dp screen gives 396dp, and each NONE-step button gets
    // half of that, 198dp.
    val screenWidth = configuration.screenWidthDp.dp * 0.99f

    // Single source of truth for the panel's mode. Both `when` blocks below branch on it, and the
    // picker callback reads it to choose between cutting and adding.
    val step = remember {
        mutableStateOf(ImageSearchStep.NONE)
    }
    // Read through .value during composition, so a change in the cut list or its loading flag
    // recomposes the grid section.
    val cutFilesState = cutViewModel.cutFilesState.value
    // An empty string means the delete dialog is closed. Any other value is treated as the path of
    // the cut to delete and is passed to getFile for the preview.
    val deleteCutDialog = remember {
        mutableStateOf("")
    }

    val haptic = LocalHapticFeedback.current

    // The first element controls whether the subject dialog is shown. Reset to (false, "") on
    // dismiss.
    val openDialogForSelection = remember { mutableStateOf(Pair(false, "")) }

    // Enabled unconditionally, so while this composable is composed it takes every system back
    // press. It mirrors the branches of the on-screen back button below.
    BackHandler(true) {
        when (step.value) {
            ImageSearchStep.NONE -> { stickerViewModel.changeSection(StickerScreenState()) }
            ImageSearchStep.CUT_IMAGE -> {
                // A fresh scope is created for each press, so this work is not cancelled when the
                // panel leaves composition. It runs on the IO dispatcher, not the main thread.
                CoroutineScope(Dispatchers.IO).launch(block = ResetCutLambda(step, cutViewModel, viewModel))
            }
            else -> { step.value = ImageSearchStep.NONE }
        }
    }

    // Opened through OnImageSelectionResult, which the auto-fix button in the CUT_IMAGE step hands
    // to initLoadingDone.
    if (openDialogForSelection.value.first) {
        AlertDialog(
            onDismissRequest = {
                openDialogForSelection.value = Pair(false, "")
            },
            buttons = {
                Row(
                    modifier = Modifier
                        .padding(horizontal = 25.dp, vertical = 4.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    // The close action gets the haptic handle and the dialog state, so it can give
                    // feedback and hide the dialog itself.
                    Button(
                        onClick = LongPressDismissAction(haptic, openDialogForSelection),
                        colors = ButtonDefaults.buttonColors(
                            backgroundColor = Color.Red
                        )
                    ) {
                        Icon(
                            imageVector = Icons.Filled.Close,
                            contentDescription = "Close icon"
                        )
                    }
                }
            },
            title = {
                Text(
                    text = "Select subject",
                    color = Color.White
                )
            },
            text = {
                if (stickerViewModel.segmentationState.value.hasResults()) {
                    // One row item per segmentation result, built by StickerItemsBuilder. It also
                    // gets the dialog state so a choice can close the dialog.
                    LazyRow(
                        modifier = Modifier
                            .padding(horizontal = 14.dp, vertical = 8.dp),
                        content = StickerItemsBuilder(stickerViewModel, context, haptic, openDialogForSelection)
                    )
                } else {
                    Text(
                        text = stringResource(id = R.string.no_segmentations_found),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 14.dp, vertical = 8.dp),
                        color = Color.White,
                        fontSize = 14.sp,
                        textAlign = TextAlign.Center,
                    )
                }
            },
            backgroundColor = Color.Black,
        )
    }

    var hasImage by remember {
        mutableStateOf(false)
    }
    // Kept in remembered state. The picker callback writes it and then reads it back, which is why
    // the !! below cannot see a null there.
    var imageUri by remember {
        mutableStateOf<Uri?>(null)
    }

    // Shown for any non-empty path. Dismissing by tapping outside also calls
    // resetCuttedImageUri(), which the two buttons do not do here.
    if (deleteCutDialog.value != "") {
        AlertDialog(
            onDismissRequest = {
                cutViewModel.resetCuttedImageUri()
                deleteCutDialog.value = ""
            },
            buttons = {
                Row(
                    modifier = Modifier
                        .padding(horizontal = 25.dp, vertical = 8.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    // The red button with the delete icon runs ClearDeleteDialogAction. The check
                    // button runs DeleteCutAction, which also gets the context and the cut view
                    // model.
                    Button(
                        onClick = ClearDeleteDialogAction(deleteCutDialog),
                        colors = ButtonDefaults.buttonColors(
                            backgroundColor = Color.Red
                        )
                    ) {
                        Icon(
                            imageVector = Icons.Outlined.Delete,
                            contentDescription = "Delete cut image icon"
                        )
                    }
                    Spacer(modifier = Modifier.padding(start = 30.dp))
                    Button(
                        onClick = DeleteCutAction(cutViewModel, context, deleteCutDialog)
                    ) {
                        Icon(
                            imageVector = Icons.Filled.Check,
                            contentDescription = "Confirm delete cut image icon"
                        )
                    }
                }
            },
            title = {
                Text(
                    text = "Delete cut image",
                    color = Color.White
                )
            },
            text = {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = stringResource(id = R.string.do_you_want_to_delete_image),
                        modifier = Modifier
                            .fillMaxWidth(),
                        textAlign = TextAlign.Start,
                    )
                    // Builds a file URI from the stored path, so the preview only renders if
                    // getFile resolves that path to a readable file.
                    val imageRequest = ImageRequest.Builder(context)
                        .data(Uri.fromFile(deleteCutDialog.value.getFile()))
                        .build()
                    // Square preview at 70% of the screen width: 280dp on a 400dp screen. The
                    // padding is taken from inside that size.
                    AsyncImage(
                        model = imageRequest,
                        contentDescription = "Cutted image",
                        modifier = Modifier
                            .size(
                                width = (configuration.screenWidthDp * 0.7).toFloat().dp,
                                height = (configuration.screenWidthDp * 0.7).toFloat().dp,
                            )
                            .padding(horizontal = 4.dp, vertical = 20.dp)
                    )
                }
            },
            backgroundColor = Color.Black,
        )
    }

    // One launcher serves both the NONE-step gallery button and the cut flow's CHOOSE FROM GALLERY
    // button. The step at result time decides which path runs.
    val launcher =
        rememberLauncherForActivityResult(contract =
        ActivityResultContracts.PickVisualMedia()
        ) { uri ->
            hasImage = uri != null
            imageUri = uri
            // A picked image in CHOOSE_IMAGE_FOR_CUT is handed to startCutImage, with a callback
            // that moves the step on. In any other step the image is added directly as an overlay.
            if (imageUri != null) {
                if (step.value == ImageSearchStep.CHOOSE_IMAGE_FOR_CUT) {
                    viewModel.startCutImage(imageUri!!, context, function = ImagePickerSetCutStep(step))
                } else {
                    viewModel.addImage(imageUri!!, context)
                }
            } else if (step.value == ImageSearchStep.CHOOSE_IMAGE_FOR_CUT) {
                // Cancelling the picker during the cut flow drops back to NONE, not to the cut
                // list. Outside the cut flow a cancel changes nothing.
                step.value = ImageSearchStep.NONE
            }
        }
    // API 33 (TIRAMISU) and up use READ_MEDIA_IMAGES; older versions use READ_EXTERNAL_STORAGE. In
    // both cases a grant opens the picker straight away, while a refusal does nothing, so the step
    // stays where the button left it.
    val permissionState = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        rememberPermissionState(Manifest.permission.READ_MEDIA_IMAGES) { isGranted ->
            if (isGranted) {
                launcher.launch(
                    PickVisualMediaRequest(
                        mediaType = PickVisualMedia.ImageOnly
                    )
                )
            }
        }
    } else {
        rememberPermissionState(Manifest.permission.READ_EXTERNAL_STORAGE) { isGranted ->
            if (isGranted) {
                launcher.launch(
                    PickVisualMediaRequest(
                        mediaType = PickVisualMedia.ImageOnly
                    )
                )
            }
        }
    }

    // Local guard for the block below, which runs inside composition, not in an effect.
    var isCutLoading by remember {
        mutableStateOf(false)
    }

    // Opens the cut flow for the currently selected overlay when the editor requests it
    if (viewModel.state.value.cutSelectedImage && !isCutLoading) {
        // This runs during composition, so it repeats on each recomposition while cutSelectedImage
        // is true and isCutLoading is false. The call to cutCurrentSelectedImage(false) follows
        // each request.
        isCutLoading = true
        // The cast throws ClassCastException if the composition's context is not MainActivity. The
        // same cast is used by the NONE-step cut button.
        cutViewModel.loadCuts(context as MainActivity)
        step.value = ImageSearchStep.CHOOSE_CUT_STATE
        viewModel.cutCurrentSelectedImage(false)
        // If the selected overlay has no originalUri, the flow stops at CHOOSE_CUT_STATE and shows
        // the saved cuts. Otherwise it moves on and starts cutting that original right away.
        val hasOriginalUri = viewModel.editingState.value.selectedOverlay.originalUri != null
        if (hasOriginalUri) {
            step.value = ImageSearchStep.CHOOSE_IMAGE_FOR_CUT
            // SetCutImageStep receives the step state, so startCutImage can move the panel forward
            // once it has the image ready.
            viewModel.startCutImage(viewModel.editingState.value.selectedOverlay.originalUri!!, context, function = SetCutImageStep(step))
        }
        isCutLoading = false
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 10.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The close icon is shown only on the NONE step.
            BottomSheetBackButton(showingCloseIcon = step.value == ImageSearchStep.NONE) {
                // Same three-way branch as the BackHandler. In CUT_IMAGE it launches
                // ResetCutOverlayLambda, while the system back key launches ResetCutLambda.
                if (step.value == ImageSearchStep.NONE) {
                    stickerViewModel.changeSection(StickerScreenState())
                } else if (step.value == ImageSearchStep.CUT_IMAGE) {
                    // As with back presses, this scope lives outside the composition and runs on
                    // the IO dispatcher.
                    CoroutineScope(Dispatchers.IO).launch(block = ResetCutOverlayLambda(step, cutViewModel, viewModel))
                } else {
                    step.value = ImageSearchStep.NONE
                }
            }
            // Trailing side of the header. Only PIXABAY, CHOOSE_CUT_STATE and CUT_IMAGE get their
            // own controls. CHOOSE_IMAGE_FOR_CUT and NONE fall through to the invisible
            // placeholder.
            when (step.value) {
                ImageSearchStep.PIXABAY -> {
                    Image(
                        painterResource(id = R.drawable.pixabay_attrib),
                        contentDescription = "Pixabay attribution",
                        modifier = Modifier.height(18.dp)
                    )
                }
                ImageSearchStep.CHOOSE_CUT_STATE -> {
                    Row(
                        modifier = Modifier,
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // Cuts the overlay currently selected in the editor. It is enabled only
                        // when nothing is loading and hasSelectedCuttableOverlay() reports true.
                        // The click does nothing if originalUri is null.
                        Button(
                            onClick = {
                                val selectedOverlay = viewModel.editingState.value.selectedOverlay
                                if (selectedOverlay.originalUri != null) {
                                    step.value = ImageSearchStep.CHOOSE_IMAGE_FOR_CUT
                                    viewModel.startCutImage(selectedOverlay.originalUri!!, context, function = SetCutImageStep(step))
                                }
                            },
                            modifier = Modifier
                                .padding(horizontal = 8.dp, vertical = 4.dp),
                            enabled = !viewModel.isLoading() && viewModel.editingState.value.hasSelectedCuttableOverlay()
                        ) {
                            Text(
                                text = "CUT SELECTED"
                            )
                        }
                        // The step is set to CHOOSE_IMAGE_FOR_CUT before the picker or the
                        // permission prompt opens. The launcher callback checks this step to send
                        // the result into startCutImage rather than addImage.
                        Button(
                            onClick = {
                                step.value = ImageSearchStep.CHOOSE_IMAGE_FOR_CUT
                                if (permissionState.status.isGranted) {
                                    LogUtility.log(this, "Getting image from gallery")
                                    launcher.launch(PickVisualMediaRequest(
                                        mediaType = PickVisualMedia.ImageOnly
                                    ))
                                } else {
                                    // When a grant is given, the permission callback opens the
                                    // picker, and the step set above is still in place.
                                    permissionState.launchPermissionRequest()
                                }
                            },
                            modifier = Modifier
                                .padding(horizontal = 8.dp, vertical = 4.dp),
                            enabled = !viewModel.isLoading()
                        ) {
                            Text(
                                text = "CHOOSE FROM GALLERY"
                            )
                        }
                    }
                }
                ImageSearchStep.CUT_IMAGE -> {
                    Row(
                        modifier = Modifier,
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // The completion callback is registered with initLoadingDone before
                        // loading is shown and checkSubject starts. That way the result can open
                        // the subject dialog and end the loading state.
                        IconButton(
                            onClick = {
                                stickerViewModel.initLoadingDone(OnImageSelectionResult(viewModel, openDialogForSelection))
                                viewModel.showLoading(true)
                                stickerViewModel.checkSubject(context, viewModel.baseOverlay)
                            },
                            modifier = Modifier.padding(end = 4.dp)
                        ) {
                            Icon(
                                painterResource(R.drawable.auto_fix_high_icon),
                                contentDescription = "CHOOSE_CUT icon",
                            )
                        }
                        IconButton(
                            onClick = {
                                cutViewModel.toggleMaskColor()
                            },
                            modifier = Modifier.padding(end = 4.dp)
                        ) {
                            Icon(
                                painterResource(id = R.drawable.invert_colors_icon),
                                contentDescription = "CHOOSE_CUT icon",
                            )
                        }
                    }
                    // Produces the cut from the current mask. It is disabled while the montage
                    // view model reports loading, so it cannot start twice during an operation.
                    Button(
                        onClick = {
                            cutViewModel.getCuttedImage()
                        },
                        modifier = Modifier
                            .padding(horizontal = 8.dp),
                        enabled = !viewModel.isLoading()
                    ) {
                        Text(
                            text = "CUT",
                            fontSize = 14.sp,
                            maxLines = 1,
                        )
                    }
                }
                else -> {
                    // Drawn fully transparent, so it takes space in the SpaceBetween row without
                    // being seen. Its click goes to EmptyCutAction.
                    BottomSheetBackButton(Modifier.alpha(0f), onClick = EmptyCutAction)
                }
            }
        }

        Column(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            when (step.value) {
                ImageSearchStep.PIXABAY -> {
                    // The shared montage view model is passed in, so results picked in the search
                    // view can be added to the montage.
                    PixabaySearchView(pixabayViewModel, viewModel, NoOpAction)
                }
                ImageSearchStep.CHOOSE_CUT_STATE, ImageSearchStep.CHOOSE_IMAGE_FOR_CUT -> {
                    // Both cut-selection steps share this body: a spinner sized at 15% of the
                    // screen width, then an empty message, then the grid of saved cuts.
                    if (cutFilesState.loading) {
                        CircularProgressIndicator(
                            modifier = Modifier
                                .size(
                                    width = (configuration.screenWidthDp * 0.15).toFloat().dp,
                                    height = (configuration.screenWidthDp * 0.15).toFloat().dp,
                                )
                                .padding(7.dp),
                            strokeWidth = 3.dp
                        )
                    } else if (cutFilesState.loadedCuts.isEmpty()) {
                        Column(
                            modifier = Modifier
                                .padding(vertical = 30.dp)
                                .fillMaxWidth(),
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Icon(
                                Icons.Default.ContentCut,
                                contentDescription = "no cuts icon",
                                tint = Color.White,
                            )
                            Text(
                                text = stringResource(id = R.string.no_cut_images_found),
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 14.dp, vertical = 8.dp),
                                color = Color.White,
                                fontSize = 14.sp,
                                textAlign = TextAlign.Center,
                            )
                        }
                    } else {
                        // Adaptive columns with a minimum width of 30% of the screen. On a 400dp
                        // screen the grid is 396dp wide and 200dp tall. The minimum is 120dp, and
                        // with 10dp spacing that gives (396 + 10) / (120 + 10) = 3 columns.
                        LazyVerticalStaggeredGrid(
                            columns = StaggeredGridCells.Adaptive(((configuration.screenWidthDp * 0.3).toFloat()).dp),
                            modifier = Modifier
                                .size(
                                    width = screenWidth,
                                    height = (configuration.screenWidthDp * 0.5f).dp
                                )
                                .padding(top = 4.dp),
                            state = rememberLazyStaggeredGridState(),
                            verticalItemSpacing = 10.dp,
                            horizontalArrangement = Arrangement.spacedBy(10.dp)
                        ) {
                            // Items are addressed by index into loadedCuts. LoadedCutItem gets the
                            // delete-dialog state and the step, so a tap can either open the
                            // delete dialog or move the flow on.
                            items(cutFilesState.loadedCuts.size) { idx ->
                                with(LoadedCutItem(context, cutFilesState, deleteCutDialog, cutViewModel, viewModel, step)) { invoke(idx) }
                            }
                        }
                    }
                }
                // Reached once the cut has started. Finishing a cut returns the panel to NONE
                // before the new image is added, and ManageCutImageDone receives the saving flag.
                ImageSearchStep.CUT_IMAGE -> {
                    // The cast throws unless stickerViewModel is also a SegmentationViewModel. In
                    // onImageAdded the uri is copied into a local before
                    // resetCuttedImageUri(false) runs, and the later steps use only that local.
                    // The !! throws if no cut uri is set when the callback fires.
                    CutImageLayout(cutViewModel, viewModel, stickerViewModel as SegmentationViewModel, onImageAdded = { savingCut ->
                        val cuttedImageUri = cutViewModel.state.value.cuttedImageUri!!
                        cutViewModel.resetCuttedImageUri(false)
                        viewModel.removeCuttingOverlays()
                        step.value = ImageSearchStep.NONE
                        viewModel.addImage(cuttedImageUri, context, onDone = ManageCutImageDone(cutViewModel, context, cuttedImageUri, savingCut))
                    })
                }
                // The landing step. Each button either opens the picker or only changes the step,
                // and the picker result goes to addImage because the step is still NONE.
                ImageSearchStep.NONE -> {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceAround,
                        verticalAlignment = Alignment.Top
                    ) {
                        Column(
                            modifier = Modifier,
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            // Same permission-then-picker path as CHOOSE FROM GALLERY, but without
                            // a step change, so the result is added as an image and not cut.
                            ButtonWithText(
                                modifier = Modifier
                                    .width(screenWidth * 0.5f)
                                    .fillMaxWidth()
                                    .padding(horizontal = 4.dp, vertical = 4.dp),
                                iconVector = Icons.Default.Collections,
                                textId = R.string.gallery,
                                enabled = true,
                                onTap = {
                                    if (permissionState.status.isGranted) {
                                        LogUtility.log(this, "Getting image from gallery")
                                        launcher.launch(PickVisualMediaRequest(
                                            mediaType = PickVisualMedia.ImageOnly
                                        ))
                                    } else {
                                        permissionState.launchPermissionRequest()
                                    }
                                }
                            )
                            // Starts loading saved cuts before switching the step, so the grid's
                            // loading state is in place when the cut list appears.
                            ButtonWithText(
                                modifier = Modifier
                                    .width(screenWidth * 0.5f)
                                    .fillMaxWidth()
                                    .padding(horizontal = 4.dp, vertical = 4.dp),
                                textId = R.string.cut_image,
                                iconVector = Icons.Filled.ContentCut,
                                enabled = true,
                                onTap = {
                                    cutViewModel.loadCuts(context as MainActivity)
                                    step.value = ImageSearchStep.CHOOSE_CUT_STATE
                                }
                            )
                        }
                        Column(
                            modifier = Modifier,
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            // Only switches the step. The search itself lives in
                            // PixabaySearchView, and its attribution logo appears in the header
                            // for this step.
                            ButtonWithText(
                                modifier = Modifier
                                    .width(screenWidth * 0.5f)
                                    .fillMaxWidth()
                                    .padding(horizontal = 4.dp, vertical = 4.dp),
                                iconVector = Icons.Default.ImageSearch,
                                textId = R.string.online_image_search,
                                enabled = true,
                                onTap = {
                                    step.value = ImageSearchStep.PIXABAY
                                }
                            )
                        }
                    }
                }
                else -> {
                }
            }
        }
    }
}
