/*
 * Builds the photo montage editing screen, with a nested navigation controller that chooses both
 * the controls in the bottom bar and the working view in the middle. The composable sets up the
 * sticker, crop and repair view models and passes them to the top bar, to the working view chosen
 * for the current route and to the nested nav graph. A destination listener keeps the history
 * panel and the montage step in line with navigation. A shared dialog flag lets a back press on a
 * sub-screen with drafts ask for confirmation before the drafts are discarded.
 * BackHandlerForDraftsDialog is the back press handler that sets that flag.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.evnolia.photomontage.feature_montage.domain.models.ProjectModel
import com.evnolia.photomontage.feature_montage.presentation.MainActivity
import com.evnolia.photomontage.feature_montage.presentation.commons.LoadingView
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.models.MontageStep
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.base.buildBaseWorkingView
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.crop.CropViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.crop.buildCropWorkingView
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.repair.RepairViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.repair.buildRepairWorkingView
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.StickerViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.buildStickerWorkingView
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views.MontageTopActionbar
import com.evnolia.photomontage.feature_montage.presentation.utils.MontageScreens
import com.evnolia.photomontage.feature_montage.utility.LogUtility
import androidx.compose.runtime.rememberCoroutineScope

/**
 * Hosts the montage editor inside the outer navHostController; onShareCallback is only forwarded
 * to the base working view.
 */
@Composable
fun CreateMontageScreen(
    navHostController: NavHostController,
    model: CreateMontageViewModel = hiltViewModel(),
    onShareCallback: (ProjectModel) -> Unit,
) {
    val density = LocalDensity.current
    val montageNavController = rememberNavController()
    val config = LocalConfiguration.current
    // The screen must be composed inside MainActivity, because the cast throws for any other
    // context.
    val activity = (LocalContext.current as MainActivity)
    // Both bar heights start at 0.dp, so the middle area takes the full screen height until the
    // bars have been measured.
    val topBarHeight = remember { mutableStateOf(0.dp) }
    val bottomBarHeight = remember { mutableStateOf(0.dp) }
    val coroutineScope = rememberCoroutineScope()
    // Reading this state makes the screen recompose on each montage navigation, so the route check
    // in the working area below sees the new destination.
    val navBackStackEntry = montageNavController.currentBackStackEntryAsState().value
    val openDialog = remember { mutableStateOf(false) }
    // These three view models are created once here and shared by the top bar, the working views
    // and the nav graph, so sub-screen state is not split between separate instances.
    val stickerViewModel: StickerViewModel = hiltViewModel()
    val cropViewModel: CropViewModel = hiltViewModel()
    val repairViewModel: RepairViewModel = hiltViewModel()

    // One listener is registered per controller and removed when the screen leaves composition.
    // It hides the history when the route differs from the route seen at the latest
    // composition. It also resets the step to NONE on reaching Base.
    val latestBackStackEntry = rememberUpdatedState(navBackStackEntry)
    // The key is the remembered controller, so the listener is registered once and not again on
    // every recomposition.
    DisposableEffect(montageNavController) {
    val destinationListener = NavController.OnDestinationChangedListener { _, dest, _ ->
        if (model.isShowingHistory()) {
            // This entry is the one read at the latest composition, not the new destination.
            val route = latestBackStackEntry.value?.destination?.route
            if (route != dest.route) {
                model.showHistory(false)
                LogUtility.log("CreateMontageScreen", "Hiding history layout")
            }
        }
        // The step check skips a redundant state write when the step is already NONE.
        if (MontageScreens.Base.route == dest.route &&
            model.state.value.step != MontageStep.NONE
        ) {
            model.setNavigationStep(MontageStep.NONE)
            LogUtility.log("CreateMontageScreen", "Now in base screen, setting none montageStep")
        }
    }
    montageNavController.addOnDestinationChangedListener(destinationListener)
    // Removing the listener on dispose stops it from acting on the model after the screen is gone.
    onDispose {
        montageNavController.removeOnDestinationChangedListener(destinationListener)
    }
    }
    // Runs on every composition with the current activity, configuration and density.
    model.initScreenSize(activity, config, density)
    // openDialog is also handed to the nav graph, where a back press on a sub-screen with drafts
    // can set it.
    if (openDialog.value) {
        // The history panel is hidden for as long as the dialog is shown.
        model.showHistory(false)
        AlertDialog(
            onDismissRequest = DismissDialog(openDialog),
            buttons = {
                Row(
                    modifier = Modifier
                        .padding(horizontal = 25.dp, vertical = 8.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    // Cancel uses the same handler as a dismiss outside the dialog, so both close
                    // it the same way.
                    Button(
                        onClick = DismissDialog(openDialog),
                        colors = ButtonDefaults.buttonColors(backgroundColor = Color.Red)
                    ) {
                        Text("Cancel")
                    }
                    // A 30dp gap separates the two buttons.
                    Spacer(modifier = Modifier.padding(start = 30.dp))
                    // The dialog closes, the drafts are discarded and the operations from before the
                    // step are restored before the back stack is popped.
                    Button(
                        onClick = DiscardDraftsAndExit(openDialog, model, montageNavController)
                    ) {
                        Text("Confirm")
                    }
                }
            },
            text = { Text(text = "The changes will be discarded. Confirm?") },
            title = {
                Text(text = "Warning")
            },
            backgroundColor = Color.Black
        )
    }
    // The scaffold's inner padding is ignored, and the column lays out the regions itself.
    Scaffold(content = { _ ->
        Column(
            modifier = Modifier
                .fillMaxSize()
        ) {
            // The raised z-index draws the top bar above any working-view content that spills past
            // its bounds.
            Box(
                modifier = Modifier
                    .zIndex(10f)
                    .onGloballyPositioned(TopBarHeightListener(density, topBarHeight)), contentAlignment = Alignment.TopStart
            ) {
                // The bar gets both controllers, so it can act on app-level and montage-level
                // navigation.
                MontageTopActionbar(
                    navHostController, montageNavController, model, stickerViewModel
                )
            }
            // The height leaves room for both bars, e.g. an 800dp screen with a 56dp top bar and a
            // 120dp bottom bar gives 624dp.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .size(
                        width = config.screenWidthDp.dp,
                        height = config.screenHeightDp.dp - topBarHeight.value - bottomBarHeight.value
                    ),
                contentAlignment = Alignment.TopStart,
            ) {
                Box(modifier = Modifier) {
                    // The loading view is the first child of the Box, so the working view is
                    // layered above it.
                    LoadingView(model.state.value.loadingPercentage, model.state.value.loading)
                    // A null destination, as before the NavHost sets its graph, falls to the base
                    // working view.
                    when (montageNavController.currentDestination?.route) {
                        MontageScreens.Sticker.route -> buildStickerWorkingView(
                            model,
                            montageNavController,
                            stickerViewModel
                        )

                        // Crop and repair also get the screen's coroutine scope, and the sticker
                        // view does not.
                        MontageScreens.Crop.route -> buildCropWorkingView(
                            model,
                            montageNavController,
                            cropViewModel,
                            coroutineScope
                        )

                        // The Erase route shows the repair working view.
                        MontageScreens.Erase.route -> buildRepairWorkingView(
                            model,
                            montageNavController,
                            repairViewModel,
                            coroutineScope
                        )

                        else -> buildBaseWorkingView(
                            model,
                            montageNavController,
                            navHostController,
                            coroutineScope,
                            onShareCallback
                        )
                    }
                }
            }
            // The measured height of this bar, which holds the sub-screen controls, is subtracted
            // from the middle area's height.
            Box(
                modifier = Modifier
                    .onGloballyPositioned(BottomBarHeightListener(density, bottomBarHeight))
                    .zIndex(10f), contentAlignment = Alignment.TopStart
            ) {
                // Montage navigation always starts at Base, the route where the listener resets
                // the step to NONE.
                NavHost(
                    navController = montageNavController,
                    startDestination = MontageScreens.Base.route
                ) {
                    // The value returned by the graph builder is invoked with this NavGraphBuilder
                    // to add the montage destinations.
                    CreateMontageNavGraph(model, montageNavController, openDialog, stickerViewModel, cropViewModel, repairViewModel)(this)
                }
            }
        }
    })
}

/**
 * method that intercept back press dialog.
 */
@Composable
fun BackHandlerForDraftsDialog(
    montageNavController: NavHostController,
    openDialog: MutableState<Boolean>,
    viewModel: CreateMontageViewModel
) {
    // This is also true when there is no current destination yet, because null differs from the
    // Base route.
    val backPressStartCrop =
        montageNavController.currentDestination?.route != MontageScreens.Base.route
    // The back press is caught only on a sub-screen with drafts while the dialog is closed. On
    // Base, with no drafts, or with the dialog already open, it falls through to the default back
    // handling.
    BackHandler(backPressStartCrop && !openDialog.value && viewModel.editingState.value.hasDrafts()) {
        // the backButton was pressed
        openDialog.value = true
        // Logs that the back press was turned into a request for the discard dialog.
        LogUtility.log("CreateMontageScreen", "Backpressed for drafts called...")
    }
}
