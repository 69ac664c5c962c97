/*
 * Builds the bottom panel for adding and editing overlays on a montage, and a composable that
 * hosts the `WorkView` canvas with an edit shortcut. Which panel appears depends on
 * `stickerViewModel.currentSection()`. Clicks move between sections with `changeSection`, and
 * passing a default `StickerScreenState()` is the reset used throughout. The shared
 * `CreateMontageViewModel.editingState` reports whether an overlay is selected, and that decides
 * both whether editing sections may stay open and whether the edit button appears over the canvas.
 * Pager states are created here and handed both to the tab rows and to the edit views, so tab
 * clicks and visible pages stay in step.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker

import androidx.activity.compose.BackHandler
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.AlertDialog
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Button
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.Tab
import androidx.compose.material.TabRow
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BeachAccess
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.EmojiEmotions
import androidx.compose.material.icons.filled.Face3
import androidx.compose.material.icons.filled.People
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.NavHostController
import com.evnolia.photomontage.R
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.models.MontageSubStep
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.models.StickersSections
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view.AddImageLayoutView
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view.ChooseStickerLayout
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view.EditLevelsView
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view.ShapesEditView
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view.StickerEditView
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view.TextEditView
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view.UpdateCurrentStateHandler
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views.BottomSheetBackButton
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views.MontageBottomItem
import com.evnolia.photomontage.feature_montage.presentation.utils.MontageScreens
import com.evnolia.photomontage.feature_montage.presentation.utils.MyModifiers
import kotlinx.coroutines.launch

/**
 * Renders either the main row of five entry items or the content of the current section, depending
 * on the `StickerViewModel` section. The montage-wide overlay state is read from and changed
 * through the `CreateMontageViewModel`.
 */
@Composable
fun StickerScreen(viewModel: CreateMontageViewModel, stickerViewModel: StickerViewModel) {
    val context = LocalContext.current
    // Both this state and the image one are sized by the `StickersSections` count. The image tab
    // row below iterates `StickersSections`, so each tab index has a matching page.
    val stickerEditPagerState = rememberPagerState(pageCount = { StickersSections.values().size })
    val imageEditPagerState = rememberPagerState(pageCount = { StickersSections.values().size })
    // The text and shape page counts come from the same item lists their tab rows iterate. For
    // example, tab 2 always scrolls to page 2.
    val textEditPagerState = rememberPagerState(pageCount = { MontageSubStep.TEXT.items.size })
    val shapeEditPagerState = rememberPagerState(pageCount = { MontageSubStep.SHAPES.items.size })
    // `animateScrollToPage` is a suspend call, so tab clicks need a scope. This scope is cancelled
    // when the composable leaves the composition.
    val coroutineScope = rememberCoroutineScope()

    // Editing sections need a selected overlay; fall back to the main section otherwise
    if (!viewModel.editingState.value.hasSelectedOverlay() && (
            stickerViewModel.currentSection() == StickerScreenSection.EDIT_IMAGE ||
                    stickerViewModel.currentSection() == StickerScreenSection.SHAPES ||
                    stickerViewModel.currentSection() == StickerScreenSection.TEXT
            ))
        // The check runs on every recomposition. Deleting or deselecting the overlay while in TEXT
        // therefore sends the screen back on the next pass. ADD_STICKER, ADD_IMAGE and LEVELS are
        // not in the list, so they stay open without a selection.
        stickerViewModel.changeSection(StickerScreenState())
    val feedback = LocalHapticFeedback.current
    // The handler intercepts back only while the current section sets `editingOverlay`. In other
    // sections, back presses go to whatever handler sits below this one.
    BackHandler(enabled = stickerViewModel.currentSection().editingOverlay) {
        stickerViewModel.changeSection(StickerScreenState())
    }

    // `first` decides whether the dialog is visible, and `second` carries a string alongside it.
    // This same state object is handed to `LoadingAndDialogAction`, `ResetSelectionAction` and
    // `StickerRowContent`, which can read or change it. Dismissing resets it to `(false, "")`.
    val openDialogForSelection = remember {
        mutableStateOf<Pair<Boolean, String>>(Pair(false, ""))
    }
    if (openDialogForSelection.value.first) {
        AlertDialog(
            onDismissRequest = {
                openDialogForSelection.value = Pair(false, "")
            },
            confirmButton = {
                Row(
                    modifier = Modifier
                        .padding(horizontal = 25.dp, vertical = 4.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    // `ResetSelectionAction` builds an action from the haptic feedback and the
                    // dialog state. The trailing `()` invokes it immediately on click.
                    Button(
                        onClick = {
                            ResetSelectionAction(feedback, openDialogForSelection)()
                        },
                        colors = ButtonDefaults.buttonColors(
                            backgroundColor = Color.Red,
                        )
                    ) {
                        Text(
                            text = stringResource(android.R.string.ok),
                            color = Color.White
                        )
                    }
                }
            },
            dismissButton = {

            },
            title = {
                if (stickerViewModel.segmentationState.value.hasResults()) {
                    // Found segmentations are shown as a horizontal list inside the dialog title.
                    // When `hasResults()` is false, a centered message is shown instead.
                    LazyRow(
                        modifier = Modifier
                            .padding(horizontal = 14.dp, vertical = 8.dp)
                    ) {
                        // `StickerRowContent` returns a function that is applied to `this`, the
                        // `LazyRow`'s list scope, to emit the items. It receives the dialog state
                        // and both view models, so picking a result can act on the montage and on
                        // the dialog.
                        StickerRowContent(
                            stickerViewModel,
                            context,
                            feedback,
                            openDialogForSelection,
                            viewModel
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
                        textAlign = TextAlign.Center
                    )
                }
            },
            backgroundColor = Color.Black
        )
    }

    // `animateContentSize` animates the height change when switching between the compact item row
    // and the taller section content.
    Box(
        modifier = MyModifiers.bottomBarBackground().animateContentSize(),
        contentAlignment = Alignment.TopStart
    ) {
        if (stickerViewModel.currentSection() == StickerScreenSection.NONE) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(4.dp),
                horizontalArrangement = Arrangement.SpaceAround,
                verticalAlignment = Alignment.CenterVertically
            ) {
                MontageBottomItem(
                    modifier = Modifier.clickable {
                        // Each entry item only switches the section. Text and shape also create an
                        // overlay first, and the subject item starts a check instead of changing
                        // sections.
                        stickerViewModel.changeSection(StickerScreenState.addSticker())
                    },
                    subItem = MontageSubStep.ADD_STICKER,
                    viewModel = viewModel,
                )
                MontageBottomItem(
                    modifier = Modifier.clickable {
                        stickerViewModel.changeSection(StickerScreenState.addImage())
                    },
                    subItem = MontageSubStep.ADD_IMAGE,
                    viewModel = viewModel,
                )
                MontageBottomItem(
                    modifier = Modifier.clickable {
                        // The overlay is added before the section changes. If `editingState` still
                        // reports no selected overlay on the next composition, the fallback check
                        // at the top sends the screen back to the default section.
                        viewModel.addTextOverlay()
                        stickerViewModel.changeSection(StickerScreenState.textSticker())
                    },
                    subItem = MontageSubStep.TEXT,
                    viewModel = viewModel,
                )
                MontageBottomItem(
                    modifier = Modifier.clickable {
                        viewModel.addShapeOverlay()
                        stickerViewModel.changeSection(StickerScreenState.shapeSticker())
                    },
                    subItem = MontageSubStep.SHAPES,
                    viewModel = viewModel,
                )
                MontageBottomItem(
                    modifier = Modifier.clickable {
                        // The completion action is registered before loading is shown and
                        // `checkSubject` starts, so it is in place when the check on the base
                        // overlay finishes. It receives the dialog state, which is what shows the
                        // results dialog.
                        stickerViewModel.initLoadingDone(
                            LoadingAndDialogAction(
                                viewModel,
                                openDialogForSelection
                            )
                        )
                        viewModel.showLoading(true)
                        stickerViewModel.checkSubject(context, viewModel.baseOverlay)
                    },
                    subItem = MontageSubStep.SUBJECT,
                    viewModel = viewModel,
                )
            }
        } else {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                if (stickerViewModel.currentSection() != StickerScreenSection.NONE) {
                    Row(
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top
                    ) {
                        // The back button appears for every section except the two add sections.
                        // Tapping it resets to the default state, just like the system back
                        // handler.
                        if (stickerViewModel.currentSection() != StickerScreenSection.ADD_IMAGE && stickerViewModel.currentSection() != StickerScreenSection.ADD_STICKER) {
                            BottomSheetBackButton {
                                stickerViewModel.changeSection(StickerScreenState())
                            }
                        }
                        if (stickerViewModel.currentSection() == StickerScreenSection.EDIT_IMAGE) {
                            // The selected tab reads `currentPage`, and a click animates the same
                            // pager. `StickerEditView` receives this state too, so swiping the
                            // pager also moves the tab indicator.
                            TabRow(selectedTabIndex = imageEditPagerState.currentPage) {
                                StickersSections.values().forEachIndexed { index, sections ->
                                    Tab(
                                        selected = imageEditPagerState.currentPage == index,
                                        onClick = {
                                            coroutineScope.launch {
                                                imageEditPagerState.animateScrollToPage(
                                                    index
                                                )
                                            }
                                        },
                                        text = {
                                            Text(
                                                modifier = MyModifiers.bottomBarTabText(),
                                                text = stringResource(sections.text),
                                                color = Color.White,
                                                fontSize = 18.sp,
                                                textAlign = TextAlign.Center
                                            )
                                        }
                                    )
                                }
                            }
                        }
                        // The text tabs need both the TEXT section and a selected text overlay.
                        // With any other kind of overlay selected, no tabs are drawn, but
                        // `TextEditView` below is still shown.
                        if (stickerViewModel.currentSection() == StickerScreenSection.TEXT && viewModel.editingState.value.hasSelectedTextOverlay()) {
                            TabRow(selectedTabIndex = textEditPagerState.currentPage) {
                                MontageSubStep.TEXT.items.forEachIndexed { index, sections ->
                                    Tab(
                                        selected = textEditPagerState.currentPage == index,
                                        onClick = {
                                            coroutineScope.launch {
                                                textEditPagerState.animateScrollToPage(
                                                    index
                                                )
                                            }
                                        },
                                        text = {
                                            Text(
                                                modifier = MyModifiers.bottomBarTabText(),
                                                text = stringResource(sections.text),
                                                color = Color.White,
                                                fontSize = 18.sp,
                                                textAlign = TextAlign.Center
                                            )
                                        }
                                    )
                                }
                            }
                        }
                        // The shape tabs follow the same rule as the text tabs: SHAPES section
                        // plus a selected shape overlay.
                        if (stickerViewModel.currentSection() == StickerScreenSection.SHAPES && viewModel.editingState.value.hasSelectedShapeOverlay()) {
                            TabRow(selectedTabIndex = shapeEditPagerState.currentPage) {
                                MontageSubStep.SHAPES.items.forEachIndexed { index, sections ->
                                    Tab(
                                        selected = shapeEditPagerState.currentPage == index,
                                        onClick = {
                                            coroutineScope.launch {
                                                shapeEditPagerState.animateScrollToPage(
                                                    index
                                                )
                                            }
                                        },
                                        text = {
                                            Text(
                                                modifier = MyModifiers.bottomBarTabText(),
                                                text = stringResource(sections.text),
                                                color = Color.White,
                                                fontSize = 18.sp,
                                                textAlign = TextAlign.Center
                                            )
                                        }
                                    )
                                }
                            }
                        }
                    }
                    // This picks the content under the tab row from the same section value. Any
                    // section without a branch, such as NONE, renders an empty box.
                    when (stickerViewModel.currentSection()) {
                        StickerScreenSection.ADD_STICKER -> {
                            ChooseStickerLayout(viewModel, stickerViewModel)
                        }

                        StickerScreenSection.ADD_IMAGE -> {
                            AddImageLayoutView(viewModel, stickerViewModel)
                        }

                        StickerScreenSection.EDIT_IMAGE -> {
                            StickerEditView(imageEditPagerState, viewModel, stickerViewModel)
                        }

                        StickerScreenSection.TEXT -> {
                            TextEditView(textEditPagerState, viewModel)
                        }

                        StickerScreenSection.SHAPES -> {
                            ShapesEditView(shapeEditPagerState, viewModel)
                        }

                        StickerScreenSection.LEVELS -> {
                            EditLevelsView(viewModel)
                        }

                        else -> {
                            Box(
                                modifier = Modifier,
                                contentAlignment = Alignment.TopStart
                            ) {

                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * The category must match one of these keys exactly and case-sensitively. For example, "hats"
 * gives `Face3`, while "Hats" or an unknown key falls to `EmojiEmotions`.
 */
fun getVectorForStickerCategory(category: String): ImageVector {
    return when (category) {
        "people" -> Icons.Default.People
        "hats" -> Icons.Default.Face3
        "stuff" -> Icons.Default.BeachAccess
        else -> Icons.Default.EmojiEmotions
    }
}

/**
 * Hosts the classic `WorkView` canvas and, on top of it, a button that opens editing for the
 * selected overlay.
 */
@Composable
fun buildStickerWorkingView(
    viewModel: CreateMontageViewModel,
    montageNavController: NavHostController,
    stickerViewModel: StickerViewModel
) {
    Box(
        modifier = Modifier,
        contentAlignment = Alignment.BottomCenter
    ) {
        // `factory` runs once per view creation and wires the `StickerViewModel` into the view.
        // `update` runs after that and again whenever the state values it reads change. Each run
        // pushes the current editing state, montage state and an update handler into the view.
        AndroidView(
            modifier = Modifier,
            factory = { context ->
                val workView = WorkView(context)
                workView.initViewModel(stickerViewModel)
                return@AndroidView workView
            }, update = { workView ->
                workView.initView(
                    viewModel.editingState.value,
                    viewModel.state.value,
                    UpdateCurrentStateHandler(viewModel)
                )
                // The base image is shown only while on the base montage route
                workView.setShowingBaseImage(montageNavController.currentDestination?.route == MontageScreens.Base.route)
            })
        // The edit button needs all three conditions at once. For example, it appears when the
        // user is not touching the canvas, an overlay is selected, and the section is not an
        // overlay-editing one. It hides as soon as dragging starts or an editing section opens.
        if (!stickerViewModel.state.value.userInteractingWithView && viewModel.editingState.value.hasSelectedOverlay() && !stickerViewModel.currentSection().editingOverlay) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 10.dp, vertical = 14.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                Card(
                    modifier = Modifier.clickable {
                        // The current selection is passed along with the `editSticker` state, so
                        // the edit section opens for the overlay that was selected when tapped.
                        stickerViewModel.changeSection(
                            StickerScreenState.editSticker(),
                            viewModel.editingState.value.selectedOverlayIfAny
                        )
                    },
                    backgroundColor = colorResource(id = R.color.accent),
                    elevation = 10.dp
                ) {
                    Icon(
                        modifier = Modifier
                            .padding(4.dp)
                            .width(32.dp),
                        imageVector = Icons.Default.Edit,
                        contentDescription = "",
                        tint = Color.White
                    )
                }
            }
        }
    }
}
