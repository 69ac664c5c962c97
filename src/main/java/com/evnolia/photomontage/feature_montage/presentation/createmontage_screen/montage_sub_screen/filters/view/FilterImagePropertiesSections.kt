/*
 * Renders the part of the montage bottom sheet that lists, cuts and edits image sections taken
 * from the base overlay. Which body and header actions appear depends on the selection read from
 * FiltersViewModel: NONE, CUT_IMAGE or CHANGING_SELECTED. CreateMontageViewModel, FiltersViewModel
 * and a Hilt-provided CutViewModel are shared between the header, the body and two dialogs. A cut
 * starts from the header: the current base view config is stored first, then startCutImage runs.
 * When CutImageLayout finishes, the stored config goes to addImageSelection. Remembered holders
 * open the delete and segmentation dialogs and carry the section chosen for re-cutting.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.filters.view

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Colorize
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.Segment
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.filters.FiltersViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.CutViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.StickerViewUiConfig
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view.CutImageLayout
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views.BottomSheetBackButton
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views.ChangeImagePropriety
import com.evnolia.photomontage.feature_montage.utility.LogUtility
import com.evnolia.photomontage.feature_montage.utility.SegmentationViewModel
import com.evnolia.photomontage.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Reads the selection once per recomposition. Every click lambda below captures that value, so a
 * handler acts on the section that was showing when it was composed, not on a later one.
 */
@Composable
fun FilterImagePropertiesSections(
    viewModel: CreateMontageViewModel,
    filtersViewModel: FiltersViewModel,
    onBack: () -> Unit
) {

    // Used for Coil requests, startCutImage, checkSubject and addImageSelection, which all take an
    // Android Context.
    val context = LocalContext.current

    // hiltViewModel returns the instance held by the current ViewModelStoreOwner, so
    // recompositions reuse the same CutViewModel and its cutting state.
    val cutImageViewModel = hiltViewModel<CutViewModel>()

    val screenWidth = LocalConfiguration.current.screenWidthDp * 0.99f
    val maxWidth = screenWidth.dp

    // Produces a Double, not Dp: a screen 800 dp high gives 240.0. Later ".dp" turns it into the
    // height cap for the section list and the property editor.
    val screenHeight = LocalConfiguration.current.screenHeightDp * 0.3
    val maxHeight = screenHeight

    // Reading .value registers a snapshot read, so a change to cutFilesState recomposes this
    // function.
    val cutImageState = cutImageViewModel.cutFilesState.value

    // Non-null means the delete dialog is open and shows this section's image. Setting it back to
    // null closes the dialog.
    val startHandledDeleteCut: MutableState<WorkOpModel?> = remember { mutableStateOf(null) }

    // Passed to each list row and later to startCutImage, so a re-cut works on whichever section
    // this holds when the CHANGING_SELECTED button is pressed.
    val cuttingImageState = remember {
        mutableStateOf<WorkOpModel?>(null)
    }

    // Not remembered: it is read again on every recomposition, so setCuttingImageSelection changes
    // which branches below are composed.
    val selectionState = filtersViewModel.currentPropertyCuttingImageSelection()

    // Holds the base view config taken at the moment a cut starts. The completion callback of
    // CutImageLayout passes it to addImageSelection, so later changes to baseViewConfig do not
    // affect that section. The default StickerViewUiConfig is used only if no cut was started.
    val beforeCuttingConfig = remember {
        mutableStateOf(
            StickerViewUiConfig()
        )
    }

    // Disabled while loading, so system back is not intercepted here during an operation and goes
    // to the next enabled handler. Otherwise NONE leaves the section, CUT_IMAGE resets overlays
    // off the main thread, and any other state returns to NONE.
    BackHandler( enabled = !viewModel.isLoading() ) {
        when(selectionState) {
            FilterImageProprietySection.NONE -> {
                onBack()
            }
            FilterImageProprietySection.CUT_IMAGE -> {
                // This coroutine is not tied to the composition, so resetCuttingOverlays keeps running on
                // the IO dispatcher even if this screen leaves composition first.
                CoroutineScope(Dispatchers.IO).launch {
                    resetCuttingOverlays(
                        filtersViewModel,
                        cutImageViewModel,
                        viewModel
                    )
                }
            }
            else -> {
                filtersViewModel.setCuttingImageSelection(FilterImageProprietySection.NONE)
            }
        }
    }

    // Captured once and handed to the dialog helpers that run on clicks.
    val hapticFeedback = LocalHapticFeedback.current

    // first controls whether the segmentation dialog shows. Dismissing resets the whole pair to
    // (false, "").
    val openDialogForSelection = remember { mutableStateOf(Pair(false, "")) }
    if (openDialogForSelection.value.first) {
        // Lists segmentation results when there are any; otherwise it shows a centred message.
        AlertDialog(
            onDismissRequest = {
                openDialogForSelection.value = Pair(false, "")
            },
            buttons = {
                Row (
                    modifier = Modifier
                        .padding(horizontal = 25.dp, vertical = 4.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    // DismissDialogAction returns a function, and the trailing () calls it right
                    // away inside onClick.
                    Button(
                        onClick = { DismissDialogAction(hapticFeedback, openDialogForSelection)() },
                        colors = ButtonDefaults.buttonColors(backgroundColor = Color.Red),

                        ) {
                        Text(text = stringResource(R.string.confirm_image_section))
                    }
                }
            },
            title = {
            },
            text = {
                if (filtersViewModel.segmentationState.value.hasResults()) {
                    // Built only when segmentationState reports results.
                    LazyRow (
                        modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
                    ) {
                        // SubjectStripItems returns a function that takes the LazyRow's
                        // LazyListScope. Calling it with this lets it emit the row's items.
                        SubjectStripItems(
                            filtersViewModel, context, hapticFeedback, openDialogForSelection
                        )(this)
                    }
                } else {
                    Text(
                        text = stringResource(R.string.no_segmentations_found),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 14.dp, vertical = 8.dp),
                        color = Color.White,
                        fontSize = 14.sp,
                        textAlign = TextAlign.Center,
                    )
                }
            },
            backgroundColor = Color.Black
        )
    }

    // Shown whenever a section is held for deletion.
    if (startHandledDeleteCut.value != null) {
        // Outside taps clear the CutViewModel's cut image URI and null the holder, which closes
        // the dialog.
        AlertDialog(
            onDismissRequest = {
                cutImageViewModel.resetCuttedImageUri()
                startHandledDeleteCut.value = null
            },
            buttons = {
                Row (
                    Modifier
                        .padding(horizontal = 25.dp, vertical = 8.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                ) {

                    // Confirm passes the holder to ClearDeleteCutDialog's returned function and
                    // does not call viewModel itself.
                    Button(
                        onClick = {
                            ClearDeleteCutDialog(startHandledDeleteCut)()
                        },
                        colors = ButtonDefaults.buttonColors(backgroundColor = Color.Red),

                        ) {
                        Text(text = stringResource(R.string.confirm_image_section))
                    }

                    // Only the start padding gives width here, leaving a 30 dp gap between the two
                    // buttons.
                    Spacer(modifier = Modifier.padding(start = 30.dp))

                    // Deletion and closing the dialog are both left to DeleteOverlayAction, which
                    // receives the state holder.
                    Button(onClick = { DeleteOverlayAction(viewModel, startHandledDeleteCut)() }) {
                        Text(text = stringResource(R.string.delete))
                    }

                }
            },
            title = { },
            text = {

                Column (
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {

                    Text(
                        text = stringResource(R.string.do_you_want_to_delete_image_section),
                        modifier = Modifier
                            .fillMaxWidth(),
                        textAlign = TextAlign.Start,
                    )
                    // Runs only while the enclosing check holds, so startHandledDeleteCut.value is
                    // non-null at this point.
                    val request = ImageRequest
                        .Builder(context)
                        .data(startHandledDeleteCut.value!!.originalUri!!)
                        .build()
                    // Square preview at 70% of screen width: 400 dp gives 280 × 280 dp, with
                    // padding inside that box.
                    AsyncImage(
                        model = request,
                        contentDescription = "Cutted image",
                        modifier = Modifier
                            .size(
                                width = (LocalConfiguration.current.screenWidthDp * 0.7).dp,
                                height = (LocalConfiguration.current.screenWidthDp * 0.7).dp
                            )
                            .padding(horizontal = 4.dp, vertical = 20.dp)
                    )
                }
            },
            backgroundColor = Color.Black
        )
    }

    // A header row on top and, below it, a body chosen by the same selection.
    Column (
        Modifier
            .fillMaxWidth()
            .padding(
                vertical = 10.dp
            ),
        horizontalAlignment = Alignment.Start
    ) {
        // SpaceBetween puts the back button at the start and the state's actions at the end.
        Row (
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // While loading, an empty Text takes the place of every header control, so none can be
            // pressed mid-operation.
            if (viewModel.isLoading()) {
                Text(text = "")
            } else {
                // back to first view
                BottomSheetBackButton(
                    onClick = {
                        if (selectionState == FilterImageProprietySection.NONE) {
                            // Same branching as the BackHandler: NONE leaves the section,
                            // CUT_IMAGE resets, and other states fall back to NONE.
                            onBack()
                        } else {
                            if (selectionState == FilterImageProprietySection.CUT_IMAGE) {
                                // The reset runs on the IO dispatcher in a scope not tied to
                                // composition. CuttingOverlayReset returns a function, and the
                                // trailing () calls it.
                                CoroutineScope(Dispatchers.IO).launch {
                                    CuttingOverlayReset(
                                        filtersViewModel,
                                        cutImageViewModel,
                                        viewModel
                                    )()
                                }
                            } else {
                                filtersViewModel.setCuttingImageSelection(FilterImageProprietySection.NONE)
                            }
                        }
                    },
                    showingCloseIcon = (selectionState == FilterImageProprietySection.NONE)
                )
                // Header actions for the current selection.
                when (selectionState) {
                    FilterImageProprietySection.CUT_IMAGE -> {
                        Row(
                            horizontalArrangement = Arrangement.Start
                        ) {
                            // The callback is registered with initLoadingDone before loading is
                            // shown and checkSubject starts. That way it is in place when the
                            // check on the base overlay reports back, and it receives that result
                            // as it.
                            IconButton(
                                onClick = {
                                    filtersViewModel.initLoadingDone {
                                        ShowLoadingOnSelection(
                                            viewModel, openDialogForSelection
                                        )(it)
                                    }
                                    viewModel.showLoading(true)
                                    filtersViewModel.checkSubject(context, viewModel.baseOverlay)
                                },
                                modifier = Modifier.padding(end = 4.dp)
                            ) {
                                Icon(Icons.Default.Segment, "segmentation", tint = Color.White)
                            }
                            // Switches the mask colour used in the cutting view, without leaving
                            // CUT_IMAGE.
                            IconButton(
                                onClick = {
                                    cutImageViewModel.toggleMaskColor()
                                },
                                modifier = Modifier.padding(end = 4.dp)
                            ) {
                                Icon(Icons.Default.Colorize, "segmentation", tint = Color.White)
                            }
                        }
                        // Asks the CutViewModel to produce the cut image. The result comes back
                        // through CutImageLayout's completion callback below.
                        Button(
                            onClick = {
                                cutImageViewModel.getCuttedImage()
                            },
                            modifier = Modifier.padding(horizontal = 8.dp),
                            enabled = !viewModel.isLoading()
                        ) {
                            Text(text = stringResource(R.string.apply_cut))
                        }
                    }
                    // Starting a new cut: the config is stored first, so the completion callback
                    // later gets the config from before cutting began.
                    FilterImageProprietySection.NONE -> {
                        Button(
                            onClick = {
                                beforeCuttingConfig.value = viewModel.baseViewConfig
                                val baseBitmap = viewModel.baseOverlay.originalUri!!
                                viewModel.startCutImage(baseBitmap, context, true) {
                                    // startCutImage hands its result to StartBlankCut's returned
                                    // function, together with both cutting view models.
                                    StartBlankCut(
                                        cutImageViewModel,
                                        filtersViewModel
                                    )(it)
                                }
                            },
                            modifier = Modifier.padding(horizontal = 8.dp)
                        ) {
                            Text(text = stringResource(R.string.put_to_cut))
                        }
                    }
                    // Re-cutting the held section: overlays are unselected first, and
                    // cuttingImageState.value goes to startCutImage as an extra argument.
                    FilterImageProprietySection.CHANGING_SELECTED -> {
                        Button(
                            onClick = {
                                beforeCuttingConfig.value = viewModel.baseViewConfig
                                LogUtility.log(this@Row, "Updating overlay ${ cuttingImageState.value.toString() }")
                                viewModel.unselectOverlays()
                                val baseBitmap = viewModel.baseOverlay.originalUri!!
                                viewModel.startCutImage(baseBitmap, context, true, cuttingImageState.value) {
                                    StartCutForItem(
                                        cutImageViewModel,
                                        filtersViewModel
                                    )(it)
                                }
                            },
                            modifier = Modifier.padding(horizontal = 8.dp)
                        ) {
                            Text(text = stringResource(R.string.cut_image_section_with_segmentation))
                        }
                    }
                    else -> {
                        // Invisible, no-op button that fills the end slot so SpaceBetween still
                        // lays out the back button the same way.
                        BottomSheetBackButton(onClick = {}, modifier = Modifier.alpha(0f))
                    }
                }
            }
        }
        // Body for the current selection. Any other value renders nothing.
        when(selectionState) {
            FilterImageProprietySection.CUT_IMAGE -> {
                // The cast to SegmentationViewModel is an as-cast, so it throws if this
                // FiltersViewModel is not one.
                CutImageLayout(
                    cutImageViewModel,
                    viewModel,
                    filtersViewModel as SegmentationViewModel,
                    true
                ) {
                    // Completion of a cut. The cut URI is reset with false, then the cut bitmap,
                    // its coordinates and editingOverlay go to addImageSelection along with the
                    // stored config. cutBitmap must be set by the time this callback runs.
                    cutImageViewModel.resetCuttedImageUri(false)
                    val cutBitmap = cutImageViewModel.state.value.cutBitmap!!
                    viewModel.addImageSelection(
                        cutBitmap, beforeCuttingConfig.value, context, cutImageViewModel.state.value.cutCoordinates, cutImageViewModel.editingOverlay
                    ) {
                        // Runs as addImageSelection's callback, so cutting state is cleared only
                        // after the section has been added.
                        ClearCuttingState(viewModel, filtersViewModel)()
                    }
                }
            }
            FilterImageProprietySection.NONE -> {
                // Blank while loading, then the section list, or an empty-state icon and message
                // when there are no sections.
                if (viewModel.isLoading()) {
                    Text(text = "")
                } else if (viewModel.displayingImageSections.isNotEmpty()) {
                    // heightIn caps the list at maxHeight: 240.0 gives 240 dp, and more rows
                    // scroll inside that height.
                    LazyColumn (
                        modifier = Modifier
                            .padding(horizontal = 14.dp, vertical = 8.dp)
                            .heightIn(min = 0.dp, max = maxHeight.dp)
                        ,
                    ) {
                        // Indexed items over displayingImageSections. ImageSelectionItemContent
                        // returns a function called with the item scope and index. The rows get
                        // the two remembered holders that drive the delete dialog and the re-cut
                        // button.
                        items(viewModel.displayingImageSections.size) { index ->
                            ImageSelectionItemContent(
                                viewModel.displayingImageSections, filtersViewModel, viewModel,
                                startHandledDeleteCut, cuttingImageState
                            )(this, index)
                        }
                    }
                } else {
                    Column (
                        Modifier
                            .padding(vertical = 30.dp)
                            .fillMaxWidth(),
                        verticalArrangement = Arrangement.Center,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Icon(Icons.Default.Dashboard, "no sections icon", tint = Color.White)
                        Text(
                            text = stringResource(R.string.no_image_sections_found),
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
            // Editing the selected overlay's properties.
            FilterImageProprietySection.CHANGING_SELECTED -> {
                if (viewModel.editingState.value.hasSelected()) {
                    // heightIn comes before verticalScroll, so the viewport stops at maxHeight and
                    // taller content scrolls inside it.
                    Column(
                        modifier = Modifier
                            .heightIn(min = 0.dp, max = maxHeight.dp)
                            .verticalScroll(rememberScrollState())
                            .padding(horizontal = 4.dp, vertical = 4.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Passes the filters' refreshFilters state and the editing bitmap from
                        // FiltersViewModel along with the selected overlay.
                        ChangeImagePropriety(
                            viewModel.editingState.value.selectedOverlay,
                            viewModel,
                            filtersViewModel.state.value.refreshFilters,
                            filtersViewModel.stateEditing.value.bitmap
                        )
                    }
                } else {
                    // Blank placeholder when nothing is selected.
                    Text(text = "")
                }
            }
            else -> {}
        }
    }
}
