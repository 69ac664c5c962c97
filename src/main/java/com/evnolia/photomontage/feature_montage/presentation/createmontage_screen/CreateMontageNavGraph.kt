/*
 * Builds the montage editor's navigation graph by mapping each sub-screen route to a content
 * object that is created inside that destination's composable lambda and then invoked at once with
 * the animated scope and the back-stack entry. The one CreateMontageViewModel goes to every
 * destination, so edits made on any sub-screen land in shared state. The sticker, crop and repair
 * view models each reach only their own screen. The nav controller and the openDialog flag go only
 * to the screens whose constructors take them.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen

import androidx.compose.runtime.MutableState
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.composable

import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.crop.CropViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.repair.RepairViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.StickerViewModel
import com.evnolia.photomontage.feature_montage.presentation.utils.MontageScreens

// Registers the montage sub-screens on the montage NavHost.
internal class CreateMontageNavGraph(private val viewModel: CreateMontageViewModel,
    private val montageNavController: NavHostController,
    private val openDialog: MutableState<Boolean>,
    private val stickerViewModel: StickerViewModel,
    private val cropViewModel: CropViewModel,
    private val repairViewModel: RepairViewModel) : (NavGraphBuilder) -> Unit {
    /**
     * Implementing (NavGraphBuilder) -> Unit lets an instance be passed where NavHost expects its
     * graph builder. Each destination's content runs when its route is opened.
     */
    override fun invoke(navHost: NavGraphBuilder) {
        // Base sets no transitions, so the NavHost defaults apply; it gets the controller but not
        // openDialog.
        navHost.composable(
            route = MontageScreens.Base.route,
            content = { BaseScreenContent(viewModel, montageNavController)(this, it) }
        )
        // A new StickerDestination is built whenever this lambda recomposes, so that object's own
        // fields last only one composition; stickerViewModel is passed to this destination alone.
        navHost.composable(
            route = MontageScreens.Sticker.route,
            enterTransition = StickerEnterFadeTransition,
            exitTransition = StickerExitFadeTransition,
            content = { StickerDestination(montageNavController, openDialog, viewModel, stickerViewModel)(this, it) }
        )
        // Transform gets the controller, openDialog and the shared view model, but no
        // tool-specific view model.
        navHost.composable(
            route = MontageScreens.Transform.route,
            enterTransition = TransformEnterFadeTransition,
            exitTransition = TransformExitFadeTransition,
            content = { TransformDestination(montageNavController, openDialog, viewModel)(this, it) }
        )
        // Bubble gets only the shared view model, with neither the controller nor openDialog.
        navHost.composable(
            route = MontageScreens.Bubble.route,
            enterTransition = BubbleEnterFadeTransition,
            exitTransition = BubbleExitFadeTransition,
            content = { BubbleScreenContent(viewModel)(this, it) }
        )
        // Crop uses the general fade pair rather than screen-specific transitions, and gets
        // cropViewModel alongside the shared one.
        navHost.composable(
            route = MontageScreens.Crop.route,
            enterTransition = FadeInTransition,
            exitTransition = FadeOutTransition,
            content = { CropScreenContent(viewModel, cropViewModel)(this, it) }
        )
        navHost.composable(
            route = MontageScreens.Filters.route,
            enterTransition = FiltersFadeInTransition,
            exitTransition = FiltersFadeOutTransition,
            content = { FiltersScreenContent(montageNavController, openDialog, viewModel)(this, it) }
        )
        // This route and the two below set no transitions, so they appear with the NavHost
        // defaults.
        navHost.composable(
            route = MontageScreens.Denoise.route,
            content = { DenoiseScreenContent(montageNavController, openDialog, viewModel)(this, it) }
        )
        // The Erase route opens RepairDestination, which is the only destination given
        // repairViewModel.
        navHost.composable(
            route = MontageScreens.Erase.route,
            content = { RepairDestination(montageNavController, openDialog, viewModel, repairViewModel)(this, it) }
        )
        navHost.composable(
            route = MontageScreens.Enhance.route,
            content = { EnhanceDestination(montageNavController, openDialog, viewModel)(this, it) }
        )

    }
}
