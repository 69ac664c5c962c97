/*
 * Draws the montage editor's top bar and the confirmation dialogs it opens. It also decides which
 * controls the bar shows for the current montage route. MontageTopActionbar watches the montage
 * back stack and owns two Pair<Boolean, Boolean> dialog flags. BuildContent sets those flags from
 * its buttons, and MontageTopActionbar turns them into dialogs. The helper functions canUndoLogic,
 * canShowUndoLogicForSubStep and buttonAlpha derive enablement, icons and opacity from the view
 * model's editing state. They are evaluated again on every recomposition. manageToggleOriginal
 * maps raw touch events on the flip icon to showing the original image only while a finger is held
 * down.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views

import android.view.MotionEvent
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccessTimeFilled
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.AutoAwesomeMotion
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Flip
import androidx.compose.material.icons.filled.Undo
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInteropFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import com.evnolia.photomontage.R
import com.evnolia.photomontage.feature_montage.presentation.MainActivity
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.StickerScreenState
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.StickerViewModel
import com.evnolia.photomontage.feature_montage.presentation.utils.MontageScreens
import com.evnolia.photomontage.ui.theme.accent
import com.evnolia.photomontage.ui.theme.disabledIconColor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Builds the top bar, which is a black row of controls from BuildContent followed by
 * HistoryLayout. It also shows at most the close, discard and reset/delete dialogs driven by its
 * two flag pairs. navHostController is used only by the close dialog's Yes button.
 * montageNavController drives route detection, the back handler and the in-bar navigation.
 */
@Composable
fun MontageTopActionbar(
    navHostController: NavHostController,
    montageNavController: NavHostController,
    viewModel: CreateMontageViewModel,
    stickerViewModel: StickerViewModel
) {
    // Observed as state, so the bar recomposes, and currentRoute is recomputed, whenever the
    // montage graph navigates.
    val backStackEntry = montageNavController.currentBackStackEntryAsState()
    //first: close the montage, second: leave a sub screen with drafts
    val openDialog = remember {
        // Both false means no dialog. BuildContent and onBackPressCallback only ever set one of
        // the two flags at a time: (true, false) or (false, true).
        mutableStateOf(Pair(first = false, second = false))
    }
    //first: reset, second: delete
    val openRemoveDeleteDialog = remember {
        // The dialog below is shown if either flag is true. Within BuildContent only the delete
        // form (false, true) is set.
        mutableStateOf(Pair(first = false, second = false))
    }

    // Before the montage graph has a current entry, the route is treated as Base, so the bar
    // starts in its main screen form.
    val currentRoute = backStackEntry.value?.destination?.route ?: MontageScreens.Base.route

    val mainScreen = (currentRoute == MontageScreens.Base.route)

    //Manage back button
    val onBackPressCallback = {
        openDialog.value = Pair(first = true, second = false)
    }
    // Read directly from the controller at composition time, not as state. The observed
    // backStackEntry above is what triggers recomposition after navigation.
    val eraseState = montageNavController.currentDestination
    // System back is intercepted only on the Base route and only while the close dialog is not
    // already open. Pressing back then opens the close confirmation. On sub screens, back goes to
    // whatever other handlers are registered.
    BackHandler(
        enabled = (
                (eraseState?.route == MontageScreens.Base.route
                        && !openDialog.value.first)
                ),
        onBack = onBackPressCallback
    )

    //Show closing confirmation
    if (openDialog.value.first) {
        // Dismissing by tapping outside uses the same callback as the No button, so both behave
        // alike.
        AlertDialog(
            onDismissRequest = CloseOpenDialog(openDialog),
            title = {
                Text(text = stringResource(id = R.string.exit_title))
            },
            text = {
                Text(text = stringResource(id = R.string.do_you_want_to_close))
            },
            buttons = {
                Row(
                    modifier = Modifier
                        .padding(horizontal = 25.dp, vertical = 8.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top,
                ) {
                    // No button. It is tinted red and shares the dismiss callback.
                    Button(
                        colors = ButtonDefaults.buttonColors(
                            backgroundColor = Color.Red
                        ),
                        onClick = CloseOpenDialog(openDialog)
                    ) {
                        Text(text = stringResource(id = R.string.no))
                    }
                    // A 30dp gap between the No and Yes buttons.
                    Spacer(modifier = Modifier.padding(start = 30.dp))
                    // Receives the outer navHostController rather than the montage one passed to
                    // BuildContent.
                    Button(
                        onClick = CloseOpenDialogAndGoBack(openDialog, navHostController)
                    ) {
                        // The Yes label, which confirms closing the montage.
                        Text(text = stringResource(id = R.string.yes))
                    }
                }
            },
            backgroundColor = Color.Black
        )
    }
    // Shown when the on-screen back button is pressed on a sub screen that still has drafts.
    if (openDialog.value.second) {
        // Runs during composition, so history is hidden on every recomposition while this dialog
        // is displayed.
        viewModel.showHistory(false)
        // Same layout as the close dialog, with discard-drafts texts. Dismissing it behaves like
        // pressing No.
        AlertDialog(
            onDismissRequest = CloseDiscardDialog(openDialog),
            title = {
                Text(text = stringResource(id = R.string.exit_edits_title))
            },
            text = {
                Text(text = stringResource(id = R.string.exit_edits_description))
            },
            buttons = {
                Row(
                    modifier = Modifier
                        .padding(horizontal = 25.dp, vertical = 8.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    // No button. It keeps the drafts and stays on the sub screen through the
                    // dismiss callback.
                    Button(
                        colors = ButtonDefaults.buttonColors(
                            backgroundColor = Color.Red
                        ),
                        onClick = CloseDiscardDialog(openDialog)
                    ) {
                        // The No label for the discard dialog.
                        Text(text = stringResource(id = R.string.no))
                    }
                    Spacer(modifier = Modifier.padding(start = 30.dp))
                    // Drafts are dropped and the operations from before the step restored before
                    // the pop, so the screen returned to no longer has them.
                    Button(
                        onClick = DiscardDraftsAndGoBack(openDialog, viewModel, montageNavController)
                    ) {
                        // Confirm label for leaving the sub screen without keeping drafts.
                        Text(text = stringResource(id = R.string.yes_i_want_to_go_back_up))
                    }
                }
            },
            backgroundColor = Color.Black
        )
    }
    //Confirmation dialog for reset or delete
    if (openRemoveDeleteDialog.value.first || openRemoveDeleteDialog.value.second) {
        // One dialog serves both reset and delete. The first flag wins for the title and text, so
        // if both were true the reset texts would show.
        AlertDialog(
            onDismissRequest = CloseResetDeleteDialog(openRemoveDeleteDialog),
            title = {
                Text(
                    text = stringResource(
                        id =
                        if (openRemoveDeleteDialog.value.first)
                            R.string.reset_title
                        else R.string.delete_title
                    )
                )
            },
            text = {
                Text(
                    text = stringResource(
                        id =
                        if (openRemoveDeleteDialog.value.first)
                            R.string.do_you_want_to_reset
                        else R.string.do_you_want_to_delete
                    )
                )
            },
            buttons = {
                Row(
                    modifier = Modifier
                        .padding(horizontal = 25.dp, vertical = 8.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top,
                ) {
                    // No button, using the same callback as dismiss.
                    Button(
                        colors = ButtonDefaults.buttonColors(
                            backgroundColor = Color.Red
                        ),
                        onClick = CloseResetDeleteDialog(openRemoveDeleteDialog)
                    ) {
                        // The No label for reset/delete.
                        Text(text = stringResource(id = R.string.no))
                    }
                    // The same 30dp gap used in the other dialogs.
                    Spacer(modifier = Modifier.padding(start = 30.dp))
                    Button(
                        // The reset flag is checked first; otherwise the selected overlay is deleted.
                        onClick = ConfirmResetDeleteDialog(openRemoveDeleteDialog, viewModel, stickerViewModel)
                    ) {
                        // The Yes label for reset/delete.
                        Text(text = stringResource(id = R.string.yes))
                    }
                }
            },
            backgroundColor = Color.Black
        )
    }

    // The control row comes first and the history panel below it, both aligned to the top start.
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // zIndex(10f) puts the bar above its sibling HistoryLayout in drawing order. The black
        // background keeps the row opaque.
        Box(
            modifier = Modifier
                .background(Color.Black)
                .padding(horizontal = 4.dp, vertical = 6.dp)
                .zIndex(10f),
            contentAlignment = Alignment.TopStart
        ) {
            // A single-child column wrapping the control row.
            Column {
                // SpaceBetween pushes the three groups BuildContent emits to the start, middle and
                // end: back control, middle icons and the Save/Done button.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color.Black),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Receives montageNavController as its navHostController, so back and Done pop
                    // within the montage graph, not the outer app graph.
                    BuildContent(
                        viewModel = viewModel,
                        openDialog = openDialog,
                        openRemoveDeleteDialog = openRemoveDeleteDialog,
                        currentRoute = currentRoute,
                        navHostController = montageNavController,
                        stickerViewModel = stickerViewModel,
                    )
                }
            }
        }
        // mainScreen tells HistoryLayout whether the bar is on the Base route.
        HistoryLayout(viewModel = viewModel, isInBaseRoute = mainScreen)
    }
}

/**
 * Emits the bar's three row children: the back control, a middle row of contextual icons and the
 * Save/Done button. ExperimentalComposeUiApi is opted into for pointerInteropFilter. Every
 * visibility and enablement check re-reads view model state, so the row follows loading, drafts,
 * cutting overlays and the color picker on each recomposition.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun BuildContent(
    viewModel: CreateMontageViewModel,
    openDialog: MutableState<Pair<Boolean, Boolean>>,
    openRemoveDeleteDialog: MutableState<Pair<Boolean, Boolean>>,
    currentRoute: String,
    navHostController: NavHostController,
    stickerViewModel: StickerViewModel
) {
    // Every handled tap and touch in this row triggers a LongPress haptic pulse.
    val haptic = LocalHapticFeedback.current
    // Recomputed here from currentRoute with the same test the caller uses.
    val mainScreen = (currentRoute == MontageScreens.Base.route)
    // The layer and delete icons appear only on the Sticker route, and only while no cutting
    // overlays exist and the color picker is closed.
    val showExtra = (currentRoute == MontageScreens.Sticker.route &&
            (!viewModel.hasCuttingOverlays()) &&
            !viewModel.state.value.showingColorPicker)
    // The common width given to every icon in the bar.
    val iconSize = 20.dp

    // This must be hosted in MainActivity; the cast throws otherwise. The context is needed for
    // buildContentAction.
    val context = LocalContext.current as MainActivity

    //Back button
    if (viewModel.hasCuttingOverlays() || viewModel.state.value.showingColorPicker) {
        // While cutting overlays or the color picker are active, an empty 35dp-high box stands in
        // for the back button. This keeps the row's height with no way to go back.
        Box(
            modifier = Modifier
                .height(35.dp)
                .fillMaxWidth(),
            contentAlignment = Alignment.TopStart,
        ) {}
    } else {
        // The back action depends on where the bar is. On Base it first hides the history if
        // shown, otherwise it asks to close the montage. On a sub screen with drafts it asks
        // before discarding them. Without drafts it hides history, pops the montage stack and then
        // calls discardDrafts.
        IconButton(
            onClick = {
                if (mainScreen) {
                    if (viewModel.isShowingHistory()) {
                        viewModel.showHistory(false)
                    } else {
                        openDialog.value = Pair(first = true, second = false)
                    }
                } else {
                    if (viewModel.editingState.value.hasDrafts())
                        openDialog.value = Pair(first = false, second = true)
                    else {
                        viewModel.showHistory(false)
                        navHostController.popBackStack()
                        viewModel.discardDrafts()
                    }
                }

                //Enable long press feedback
                haptic.performHapticFeedback(HapticFeedbackType.LongPress)
            },
            enabled = !viewModel.isLoading()
        ) {
            // The icon mirrors the click branches. ArrowUpward collapses history on Base, Close
            // closes the montage on Base, and ArrowBack appears on any sub screen.
            Icon(
                imageVector = if (mainScreen) {
                    if (viewModel.isShowingHistory()) {
                        Icons.Default.ArrowUpward
                    } else {
                        Icons.Default.Close
                    }
                } else {
                    Icons.Default.ArrowBack
                },
                contentDescription = "back icon button",
                modifier = Modifier.width(iconSize)
            )
        }
    }
    // The middle group, which holds undo/history, then either crop dimensions or the flip toggle,
    // then the sticker extras.
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The button is shown on Base, or on the Erase route when its drafts contain no drawings.
        if (mainScreen || canShowUndoLogicForSubStep(
                currentRoute = currentRoute,
                viewModel = viewModel
            )
        ) {
            // Sub-step undo is checked first, so on Erase it removes the last draft. Otherwise,
            // when canUndoLogic holds, it toggles the history panel. The button is enabled only
            // when one of these would act and nothing is loading.
            IconButton(
                onClick = {
                    when {
                        canShowUndoLogicForSubStep(
                            currentRoute = currentRoute,
                            viewModel = viewModel
                        ) -> {
                            viewModel.removeLastDraft()
                            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                        }

                        canUndoLogic(mainScreen, viewModel = viewModel) -> {
                            viewModel.showHistory(showing = true, shouldToggle = true)
                            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                        }

                        else -> {}
                    }
                },
                enabled = !viewModel.isLoading()
                        &&
                        (
                                canShowUndoLogicForSubStep(
                                    currentRoute = currentRoute,
                                    viewModel = viewModel
                                ) ||
                                        canUndoLogic(mainScreen, viewModel = viewModel)
                                )
            ) {
                // Undo when a draft can be removed, otherwise the clock icon that stands for the
                // history toggle.
                Icon(
                    imageVector =
                    if (canShowUndoLogicForSubStep(
                            currentRoute = currentRoute,
                            viewModel = viewModel
                        )
                    ) {
                        Icons.Default.Undo
                    } else {
                        Icons.Default.AccessTimeFilled
                    },
                    contentDescription = "undo icon button",
                    modifier = Modifier.width(iconSize)
                )
            }
            //Add some space for back/close button
            Spacer(modifier = Modifier.width(16.dp))
        }
        // On the Crop route the flip toggle is replaced by the crop size, once a nonzero width is
        // known.
        if (currentRoute == MontageScreens.Crop.route && viewModel.croppingState.value.croppingDimens.width != 0
        ) {
            // Captured at composition, so the click handler below uses the size from the last
            // recomposition.
            val size = viewModel.croppingState.value.croppingDimens
            // Tapping enables AI cropping only when the larger side is under 500. For example,
            // 400x300 gives 400 < 500, so it enables, while 600x300 does not.
            Column(
                modifier = Modifier.clickable {
                    if (size.width.coerceAtLeast(size.height) < 500) {
                        viewModel.useAiForCrop()
                    }
                },
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The plain size row. It is fully opaque and larger when AI is off, and dimmed to
                // 0.7 and smaller when AI is on.
                Row(
                    modifier = Modifier
                        .alpha(
                            alpha = if (!viewModel.croppingState.value.useAi) 1f else 0.7f
                        ),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // The plain crop width.
                    Text(
                        text = "${size.width}",
                        fontSize = if (!viewModel.croppingState.value.useAi) 13.sp else 11.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    // The separator between width and height.
                    Text(
                        text = "x",
                        modifier = Modifier.padding(horizontal = 2.dp),
                        fontSize = if (!viewModel.croppingState.value.useAi) 12.sp else 10.sp
                    )
                    // The plain crop height.
                    Text(
                        text = "${size.height}",
                        fontSize = if (!viewModel.croppingState.value.useAi) 13.sp else 11.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
                // Uses the same under-500 test as the click. The AI row appears only when the tap
                // would have an effect.
                if (size.width.coerceAtLeast(size.height) < 500) {
                    // This row's emphasis is the reverse of the plain size row: opaque and larger
                    // only while AI is in use.
                    Row(
                        modifier = Modifier
                            .alpha(
                                alpha = if (viewModel.croppingState.value.useAi) 1f else 0.7f
                            )
                            .padding(vertical = 4.dp),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // An accent-colored badge with the AI crop label.
                        Text(
                            text = stringResource(id = R.string.use_crop_ai),
                            modifier = Modifier
                                .padding(end = 4.dp)
                                .background(
                                    color = accent.copy(alpha = 0.8f),
                                    shape = RoundedCornerShape(4.dp)
                                )
                                .padding(horizontal = 3.dp, vertical = 1.dp),
                            fontSize = 10.sp,
                            fontWeight = FontWeight.Bold
                        )
                        // The AI result is shown as double each side. For example, 400x300 is
                        // shown as 800x600.
                        Text(
                            text = "${size.width * 2}",
                            color = accent,
                            fontSize = if (viewModel.croppingState.value.useAi) 13.sp else 11.sp,
                            fontWeight = FontWeight.Bold,
                        )
                        // The separator in the accent color, sized the same way as above.
                        Text(
                            text = "x",
                            modifier = Modifier.padding(horizontal = 2.dp),
                            color = accent,
                            fontSize = if (viewModel.croppingState.value.useAi) 12.sp else 10.sp
                        )
                        // The doubled height in the accent color.
                        Text(
                            text = "${size.height * 2}",
                            color = accent,
                            fontSize = if (viewModel.croppingState.value.useAi) 13.sp else 11.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }

                }

            }
        } else {
            //Toggler for original image show
            if (!viewModel.hasCuttingOverlays() && !viewModel.state.value.showingColorPicker) {
                // A press-and-hold icon. Returning true for every event consumes the whole
                // gesture, so the later ACTION_UP and ACTION_CANCEL events reach this filter.
                Icon(
                    imageVector = Icons.Default.Flip,
                    contentDescription = "toggle icon button",
                    modifier = Modifier
                        .pointerInteropFilter { event ->
                            if (!viewModel.isLoading() &&
                                (mainScreen || viewModel.editingState.value.hasDrafts())
                            ) {
                                //If we can toggle images (is not loading and is main screen or has drafts)
                                manageToggleOriginal(
                                    event = event,
                                    viewModel = viewModel,
                                    haptic = haptic
                                )
                            } else if (event.action == MotionEvent.ACTION_UP ||
                                event.action == MotionEvent.ACTION_CANCEL
                            ) {
                                // When toggling is not allowed, lifting or cancelling still turns
                                // the original off. This keeps it from staying visible if loading
                                // starts or drafts vanish mid-press.
                                viewModel.toggleOriginal(showingOriginal = false)
                            }
                            // Consumes every event, including ones ignored above.
                            true
                        }
                        .width(iconSize),
                    tint = if (mainScreen || viewModel.editingState.value.hasDrafts()) {
                        // White when the toggle can act on this screen. The tint does not reflect
                        // loading, which only the touch check tests.
                        Color.White
                    } else {
                        // Shown on a sub screen without drafts, where a press does nothing.
                        disabledIconColor
                    }
                )
            }
        }

        //Extra icons for layers if we are on sticker screen
        if (showExtra) {
            // Space between the middle icons and the sticker extras.
            Spacer(modifier = Modifier.width(16.dp))
            // The extras row: a divider, the layers button and the delete button.
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A thin 1x15dp vertical separator between the middle icons and the sticker
                // extras.
                Divider(
                    modifier = Modifier
                        .size(1.dp, 15.dp)
                        .fillMaxHeight(),
                    color = Color.DarkGray
                )
                // Space after the divider.
                Spacer(modifier = Modifier.width(16.dp))
                // Switches the sticker screen to its layers section. It is enabled only when
                // decorations exist.
                IconButton(
                    onClick = {
                        stickerViewModel.changeSection(StickerScreenState.editLevels())
                        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                    },
                    enabled = viewModel.hasDecorations()
                ) {
                    // The layers icon.
                    Icon(
                        imageVector = Icons.Default.AutoAwesomeMotion,
                        contentDescription = "levels icon button",
                        modifier = Modifier.width(iconSize)
                    )
                }
                // Enabled by hasSelectedOverlay, but the click acts only if canUndoLogic holds. On
                // Sticker that means hasSelected, since mainScreen is false there. It opens the
                // shared dialog in its delete form.
                IconButton(
                    onClick = {
                        if (canUndoLogic(
                                mainScreen = mainScreen,
                                viewModel = viewModel
                            )
                        ) {
                            openRemoveDeleteDialog.value = Pair(first = false, second = true)
                            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                        }
                    },
                    enabled = viewModel.editingState.value.hasSelectedOverlay()
                ) {
                    // The delete icon.
                    Icon(
                        imageVector = Icons.Default.Delete,
                        contentDescription = "delete icon button",
                        modifier = Modifier.width(iconSize)
                    )
                }
            }
        }
    }

    // The Save/Done button is hidden under the same conditions that hide the back button.
    if (!viewModel.hasCuttingOverlays() && !viewModel.state.value.showingColorPicker) {
        // Opacity comes from buttonAlpha, but the button stays clickable whenever nothing is
        // loading, even when dimmed to 0.6.
        Button(
            onClick = {
                CoroutineScope(Dispatchers.Main).launch {
                    // On the main screen this button saves the project. On sub screens it commits
                    // the step and goes back.
                    buildContentAction(viewModel, currentRoute, context, mainScreen, haptic, navHostController)
                }
            },
            modifier = Modifier.alpha(buttonAlpha(viewModel, mainScreen, currentRoute)),
            enabled = !viewModel.isLoading()
        ) {
            // Labelled Save on Base and Done on any sub screen.
            Text(
                text = stringResource(
                    id = if (mainScreen) {
                        R.string.save
                    } else {
                        R.string.done
                    }
                )
            )
        }
    }
}

/**
 * Shared by the history toggle and the delete button. On Base it is true once at least one
 * snapshot has been saved. On a sub screen it is true when something is selected in the editing
 * state.
 */
fun canUndoLogic(
    mainScreen: Boolean,
    viewModel: CreateMontageViewModel
): Boolean {
    // On Base, history can only be opened once a snapshot exists.
    return if (mainScreen) {
        // True once at least one snapshot has been saved.
        viewModel.editingState.value.savedSnapshots.isNotEmpty()
    } else {
        // True when something is selected in the editing state.
        viewModel.editingState.value.hasSelected()
    }
}

/**
 * True only on the Erase route while drafts exist but none are drawings. This both shows the undo
 * button on that route and makes its click remove the last draft.
 */
fun canShowUndoLogicForSubStep(
    currentRoute: String,
    viewModel: CreateMontageViewModel
): Boolean {
    // True only on the Erase route with drafts that contain no drawings.
    return currentRoute == MontageScreens.Erase.route
            && viewModel.editingState.value
        .hasDraftsButNotDrawings()
}

/**
 * Returns 1f or 0.6f for the Save/Done button. For example, Base gives 1. Sticker without drafts
 * gives 0.6, and with drafts gives 1. Crop always gives 1. Transform gives 1 only when
 * hasExtraEditsProducts is true.
 */
fun buttonAlpha(
    viewModel: CreateMontageViewModel,
    mainScreen: Boolean,
    currentRoute: String
): Float {
    // True for a sub screen other than Transform or Crop that has no drafts, which is the case
    // that gets dimmed.
    val cond = !viewModel.editingState.value.hasDrafts()
            && !mainScreen
            && currentRoute != MontageScreens.Transform.route
            && currentRoute != MontageScreens.Crop.route

    // Transform never makes cond true, so the second clause decides it there through
    // hasExtraEditsProducts. Every other route passes that clause.
    return if (!cond && (viewModel.editingState.value
            .hasExtraEditsProducts() ||
                currentRoute != MontageScreens.Transform.route)
    )
        // Full opacity when the button has something to commit.
        1f
    else 0.6f
}

/**
 * ACTION_DOWN shows the original and ACTION_UP or ACTION_CANCEL hides it, so the original is visible only while the
 * finger is down. All other actions are ignored.
 */
fun manageToggleOriginal(
    event: MotionEvent,
    viewModel: CreateMontageViewModel,
    haptic: HapticFeedback
) {
    // Fires the haptic on press, and again on release below, so one hold gives two pulses.
    if (event.action == MotionEvent.ACTION_DOWN) {
        viewModel.toggleOriginal(showingOriginal = true)
        //Enable long press feedback
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
    }
    // Cancel is handled like release, so an interrupted gesture also hides the original.
    if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
        viewModel.toggleOriginal(showingOriginal = false)
        //Enable long press feedback
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
    }
}
