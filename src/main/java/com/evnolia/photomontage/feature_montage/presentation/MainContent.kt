/*
 * Hosts the top-level navigation inside a modal bottom sheet used for sharing a project, and shows
 * the PRO dialog on top. Any screen that shares calls showShareSheet, which stores the project in
 * sharingProject and then animates the sheet open, so the sheet content always reads that state.
 * mainState is read from the main view model on each recomposition, so the dialog and the purchase
 * effect follow its fields.
 */
package com.evnolia.photomontage.feature_montage.presentation

import androidx.activity.compose.BackHandler
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.evnolia.photomontage.feature_montage.domain.models.ProjectModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageScreen
import com.evnolia.photomontage.feature_montage.presentation.projects_screen.ProjectsScreen
import com.evnolia.photomontage.feature_montage.presentation.utils.Screen
import com.evnolia.photomontage.feature_montage.utility.UserSubscriptionUtility
import kotlinx.coroutines.launch

/**
 * The app's navigation shell: the main, projects and editor routes, the share sheet for a project
 * and the PRO dialog while the main view model asks for it.
 */
@Composable
fun MainContent(mainActivity: MainActivity) {
    val navController = rememberNavController()
    val coroutineScope = rememberCoroutineScope()
    // skipHalfExpanded makes the sheet open fully or stay hidden, with no half-open stop.
    val modalSheetState = rememberModalBottomSheetState(ModalBottomSheetValue.Hidden, skipHalfExpanded = true)
    // Placeholder project until the first share; the sheet starts hidden, so it is not shown
    // before showShareSheet replaces it.
    val sharingProject = remember { mutableStateOf(ProjectModel("", "", "", 0, 0, 0)) }
    val mainState = mainActivity.mainViewModel.state.value
    // The project is set before show() is launched, so the sheet already renders the chosen
    // project when it opens.
    val showShareSheet: (ProjectModel) -> Unit = { project ->
        sharingProject.value = project
        coroutineScope.launch { modalSheetState.show() }
    }

    // The buy button only pulses showingPurchaseDialog; the billing flow starts here for the
    // offer chosen in the PRO dialog.
    LaunchedEffect(mainState.showingPurchaseDialog) {
        // The chosen offer is read when the effect runs; if none is chosen, nothing starts.
        val chosen = UserSubscriptionUtility.getInstance().proState.value.choosedSubscription
        // The effect restarts only when the flag changes value, so staying true does not start the
        // billing flow twice.
        if (mainState.showingPurchaseDialog && chosen != null) {
            UserSubscriptionUtility.getInstance().showPurchaseFinalDetails(mainActivity, chosen)
        }
    }

    // Only while the sheet is visible does back hide it; otherwise back goes to the navigation
    // host.
    BackHandler(enabled = modalSheetState.isVisible) {
        coroutineScope.launch { SheetHideAction(modalSheetState)() }
    }

    ModalBottomSheetLayout(
        sheetState = modalSheetState,
        sheetContent = { ShareSheetContent(sharingProject, navController, mainActivity, coroutineScope, modalSheetState)(this) }
    ) {
        NavHost(navController = navController, startDestination = Screen.MainScreen.route) {
            composable(Screen.MainScreen.route) {
                MainScreenDestination(navController, mainActivity)(this, it)
            }
            composable(Screen.ShowProjectsScreen.route) {
                ProjectsScreen(navController, mainActivity.projectViewModel, showShareSheet)
            }
            // imgUri is an optional, nullable query argument, so both the bare route and the route
            // with an image open the editor.
            composable(
                Screen.CreateMontageScreen.route + "?imgUri={imgUri}",
                arguments = listOf(navArgument("imgUri") { type = NavType.StringType; nullable = true }),
                enterTransition = { SlideInTransition(this) },
                exitTransition = { SlideOutTransition(this) }
            ) {
                CreateMontageScreen(navController, onShareCallback = showShareSheet)
            }
        }
    }

    // The dialog shows while showingProDialog is non-null; dismissing it is handled by
    // ProDialogOpener.
    if (mainState.showingProDialog != null) {
        Dialog(onDismissRequest = ProDialogOpener(mainActivity), properties = DialogProperties(usePlatformDefaultWidth = false)) {
            ProDialogContent(mainActivity)()
        }
    }
}
