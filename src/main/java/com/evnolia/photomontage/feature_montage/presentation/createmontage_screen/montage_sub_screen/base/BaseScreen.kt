/*
 * Draws the montage editor's bottom bar and turns taps into navigation or edits. BaseScreen reads
 * the view model's state and shows a row of sub-steps when any exist, above a grid or scrolling
 * row of main steps. It also forwards a screen requested by a feature to manageMainSteps.
 * manageMainSteps and manageSubSteps map a chosen step either to a route on the montage
 * NavHostController or to a direct view-model call. buildBaseWorkingView hosts the Android
 * rendering view, feeds it current state on each update, and starts a background save guarded by a
 * local flag that clears only once the view model reports no save of any kind pending.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.base

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.NavHostController
import com.evnolia.photomontage.feature_montage.domain.models.ProjectModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.models.MontageStep
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.models.MontageSubStep
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views.MontageBottomItem
import com.evnolia.photomontage.feature_montage.presentation.utils.MontageScreens
import com.evnolia.photomontage.feature_montage.presentation.utils.MyModifiers
import com.evnolia.photomontage.feature_montage.utility.LogUtility
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun BaseScreen(
    viewModel: CreateMontageViewModel,
    montageNavController: NavHostController
) {
    // One snapshot of the view-model state for this composition; every branch below reads from it.
    val state = viewModel.state.value
    // Scroll position of the sub-step row, kept apart from the main-step row's position.
    val horizontalScroll = rememberScrollState()
    // Drives the tablet main-step row and the scroll played by the LaunchedEffect below.
    val scrollState = rememberScrollState()
    var isInitializingSubStepView = remember { false }
    val haptic = LocalHapticFeedback.current

    // The constant key makes this run once when BaseScreen enters composition. When
    // scrollingMainBottomBar is set, it waits 400 ms, animates to the end of the row, waits
    // another 400 ms and animates back to the start.
    LaunchedEffect(true) {
        if (viewModel.state.value.scrollingMainBottomBar) {
            delay(400)
            scrollState.animateScrollTo(scrollState.maxValue)
            delay(400)
            scrollState.animateScrollTo(0)
        }
    }

    // Another subscreen just requested to be opened from the feature screen
    LogUtility.log("BaseScreen", "Next screen -> ${state.nextScreen}")
    // This check runs during composition. resetNextScreenFromFeature is called before navigating,
    // while the local state snapshot still holds the requested step for the three calls that
    // follow.
    if (!isInitializingSubStepView && state.nextScreen != MontageStep.NONE) {
        LogUtility.log("BaseScreen", "Launching screen -> ${state.nextScreen}")
        viewModel.resetNextScreenFromFeature()
        viewModel.setNavigationStep(state.nextScreen)
        // The chosen main step's items become the sub-steps, so the sub-step row above the main
        // bar appears for that step.
        viewModel.setSubNavigationStep(state.nextScreen.items)
        manageMainSteps(montageNavController = montageNavController, item = state.nextScreen)
    }

    // Background
    Box(
        modifier = MyModifiers.bottomBarBackground(),
        contentAlignment = Alignment.TopStart,
    ) {

        // Main Bottom Bar
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Editing steps
            // When the [subSteps] for the main bottom bar is not empty the frame layout will be visible
            AnimatedVisibility(
                visible = state.subSteps.isNotEmpty(),
                enter = fadeIn() + slideInVertically { it },
                exit = fadeOut()
            ) {
                val separator = 4.dp
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(separator)
                        .horizontalScroll(horizontalScroll),
                    horizontalArrangement = if (state.subSteps.size > 3) Arrangement.Start else Arrangement.SpaceAround,
                    verticalAlignment = Alignment.Top,
                ) {
                    // The first item gets 8dp on its left and the last gets 8dp on its right. All
                    // other sides get 4dp, so neighbours end up 8dp apart (4 + 4). A single item
                    // is both first and last, so it gets 8dp on both sides.
                    state.subSteps.forEachIndexed { index, item ->
                        val m = Modifier.padding(
                            start = if (index == 0) 8.dp else separator,
                            top = 0.dp, end = if (index == state.subSteps.size - 1) 8.dp else separator,
                            bottom = 0.dp
                        )
                        Box(modifier = m, contentAlignment = Alignment.TopStart) {
                            // SubStepManageAction supplies the onClick function for this sub-step
                            // item.
                            MontageBottomItem(
                                modifier = Modifier.clickable(onClick = SubStepManageAction(viewModel, montageNavController, item)),
                                subItem = item,
                                viewModel = viewModel
                            )
                        }
                    }
                }
            }

            val configuration = LocalConfiguration.current
            // Widths above 600dp use one horizontally scrolling row; narrower screens use a
            // wrapping FlowRow. For example, a 411dp-wide screen takes the mobile branch.
            if (configuration.screenWidthDp > 600) {
                // Tablet
                Box(
                    modifier = Modifier.background(Color.Black)
                        .horizontalScroll(scrollState),
                    contentAlignment = Alignment.TopStart
                ) {
                    val separator = 4.dp
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(separator),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Top,
                    ) {

                        // Every MontageStep except NONE gets an item, in the enum's declaration
                        // order.
                        MontageStep.entries.forEach { item ->
                            if (item != MontageStep.NONE) {
                                Box(
                                    modifier = Modifier.padding(horizontal = separator),
                                    contentAlignment = Alignment.TopStart
                                ) {
                                    MontageBottomItem(
                                        modifier = Modifier.clickable(onClick = MainStepSelectAction(viewModel, haptic, item, montageNavController)),
                                        item = item,
                                        viewModel = viewModel
                                    )
                                }
                            }
                        }

                    }
                }
            } else {
                // Mobile
                Box(
                    modifier = Modifier.background(Color.Black),
                    contentAlignment = Alignment.TopStart
                ) {
                    FlowRow(modifier = Modifier.padding(4.dp)) {
                        MontageStep.entries.forEach { item ->
                            if (item != MontageStep.NONE) {
                                val separator = 4.dp
                                val m = Modifier.padding(horizontal = separator, vertical = separator)
                                // Padding comes before width, so each item takes 22% of the screen
                                // width plus 8dp. On a 400dp screen that is 88 + 8 = 96dp per
                                // item. The FlowRow's own padding leaves 392dp, which fits four
                                // items per row (384dp).
                                val w = m.width((LocalConfiguration.current.screenWidthDp * 0.22f).dp)
                                Box(modifier = w, contentAlignment = Alignment.TopStart) {
                                    val f = Modifier.clickable(onClick = MainStepSelectAction(viewModel, haptic, item, montageNavController))
                                    // The label is given the same 22% width as a raw value and is
                                    // not clipped, so long labels keep their full text.
                                    MontageBottomItem(
                                        modifier = f,
                                        item = item,
                                        viewModel = viewModel,
                                        forceBig = true,
                                        clipTextOverflow = false,
                                        textWidth = (LocalConfiguration.current.screenWidthDp * 0.22f)
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Each listed step navigates to one route, with BOOST opening the Enhance route. Any other step,
 * NONE included, falls to else and does nothing.
 */
fun manageMainSteps(
    montageNavController: NavHostController,
    item: MontageStep
) {
    when (item) {
        MontageStep.STICKER -> {
            montageNavController.navigate(MontageScreens.Sticker.route)
        }

        MontageStep.FILTER -> {
            montageNavController.navigate(MontageScreens.Filters.route)
        }

        MontageStep.CROP -> {
            montageNavController.navigate(MontageScreens.Crop.route)
        }

        MontageStep.TRANSFORM -> {
            montageNavController.navigate(MontageScreens.Transform.route)
        }

        MontageStep.ERASE -> {
            montageNavController.navigate(MontageScreens.Erase.route)
        }

        MontageStep.DENOISE -> {
            montageNavController.navigate(MontageScreens.Denoise.route)
        }

        MontageStep.BOOST -> {
            montageNavController.navigate(MontageScreens.Enhance.route)
        }

        else -> {}
    }
}

/**
 * TEXT_BUBBLE changes both the navigation step and the screen. The two flip sub-steps edit the
 * image in place without navigating, and any other sub-step does nothing.
 */
fun manageSubSteps(
    montageNavController: NavHostController,
    item: MontageSubStep,
    viewModel: CreateMontageViewModel
) {
    when (item) {
        MontageSubStep.TEXT_BUBBLE -> {
            // the bubble is a step of decorations: entering it takes the step's backup
            viewModel.setNavigationStep(MontageStep.STICKER)
            montageNavController.navigate(MontageScreens.Bubble.route)
        }

        MontageSubStep.VERTICAL -> {
            // VERTICAL passes horizontal = false and HORIZONTAL passes true; neither touches
            // navigation.
            viewModel.flipBaseImage(horizontal = false)
        }

        MontageSubStep.HORIZONTAL -> {
            viewModel.flipBaseImage(horizontal = true)
        }

        else -> {}
    }
}

@Composable
fun buildBaseWorkingView(
    viewModel: CreateMontageViewModel,
    montageNavController: NavHostController,
    navHostController: NavHostController,
    bgScope: CoroutineScope,
    onShareCallback: (ProjectModel) -> Unit
) {
    // Guards all three kinds of save below, not only the final image. It is remembered state, so
    // it survives recompositions while a save runs.
    var isSavingFinalImage by remember { mutableStateOf(false) }
    val haptic = LocalHapticFeedback.current

    // The update block runs on creation and again whenever Compose state read inside it changes.
    // On each pass the view gets the latest editing state, the state updater and the size-config
    // updater before any save is considered.
    AndroidView(factory = RenderingViewFactory, update = { view ->
        view.initView(
            value = viewModel.editingState.value,
            state = viewModel.state.value,
            updateCurrent = CurrentStateUpdater(viewModel)
        )

        view.initUpdateViewConfig(
            updatingSizeConfig = BaseViewConfigUpdater(viewModel)
        )

        val montageDestination = montageNavController.currentDestination
        view.setShowingBaseImage(montageDestination?.route == MontageScreens.Base.route)

        // No save request is pending any more, so a later request may start a new save
        if (!viewModel.state.value.savingFinalImage && !viewModel.state.value.savingDrafts && !viewModel.state.value.savingForExtraEdits) {
            // Reset only when none of the three saving flags is set, so a save in progress is
            // never started twice.
            isSavingFinalImage = false
        }

        // Saving the current view state as final image file
        if (viewModel.state.value.savingFinalImage && !isSavingFinalImage) {
            // The flag is set before the coroutine launches, so an update pass that runs during
            // the save does not launch another one. If several saving flags are set on the same
            // pass, only the first in this order starts, because the later checks see the flag
            // already set.
            isSavingFinalImage = true
            viewModel.viewIsSavingSomething()
            // History is hidden only for the final image; the draft and extra-edit paths leave it
            // as is.
            viewModel.showHistory(showing = false)
            // The save runs in bgScope, outside the update block; the flag resets only after the
            // view model clears its saving flags.
            bgScope.launch {
                saveFinalImageAndShare(view, viewModel, onShareCallback, navHostController)
            }
        }

        // Saving current view state as project
        if (viewModel.state.value.savingDrafts && !isSavingFinalImage) {
            isSavingFinalImage = true
            viewModel.viewIsSavingSomething()
            bgScope.launch {
                // Draft snapshots get only the view and the view model, with no navigation or
                // share callback.
                saveDraftSnapshot(view, viewModel)
            }
        }

        // Saving current view state for extra edits
        if (viewModel.state.value.savingForExtraEdits && !isSavingFinalImage) {
            isSavingFinalImage = true
            viewModel.viewIsSavingSomething()
            bgScope.launch {
                // Unlike the other two saves, this one receives the montage NavHostController and
                // the haptic feedback handle along with the view.
                finishExtraEdits(montageNavController, haptic, view, viewModel)
            }
        }

    })

}
