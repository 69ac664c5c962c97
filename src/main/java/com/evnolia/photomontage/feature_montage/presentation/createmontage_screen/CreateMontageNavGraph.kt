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
     * graph builder. Each XScreen(...) call below runs when the graph is built, not when its route
     * is opened.
     */
    override fun invoke(navHost: NavGraphBuilder) {
        // No transitions are given here, so Base falls back to the NavHost's default enter and
        // exit animations. Denoise, Erase and Enhance do the same.
        navHost.composable(
            route = MontageScreens.Base.route,
            content = BaseScreen(viewModel,montageNavController)
        )
        // Every screen that takes openDialog gets the same MutableState instance, so a change made
        // in one is seen by the others.
        navHost.composable(
            route = MontageScreens.Sticker.route,
            enterTransition = StickerEnterTransition,
            exitTransition = StickerExitTransition,
            content = StickerScreen(montageNavController,openDialog,viewModel,stickerViewModel)
        )
        navHost.composable(
            route = MontageScreens.Transform.route,
            enterTransition = TransformEnterTransition,
            exitTransition = TransformExitTransition,
            content = TransformScreen(montageNavController,openDialog,viewModel)
        )
        navHost.composable(
            route = MontageScreens.Bubble.route,
            enterTransition = BubbleEnterTransition,
            exitTransition = BubbleExitTransition,
            content = BubbleScreen(viewModel)
        )
        navHost.composable(
            route = MontageScreens.Crop.route,
            enterTransition = CropEnterTransition,
            exitTransition = CropExitTransition,
            content = CropScreen(viewModel,cropViewModel)
        )
        navHost.composable(
            route = MontageScreens.Filters.route,
            enterTransition = FiltersEnterTransition,
            exitTransition = FiltersExitTransition,
            content = FiltersScreen(montageNavController,openDialog,viewModel)
        )
        navHost.composable(
            route = MontageScreens.Denoise.route,
            content = DenoiseScreen(montageNavController,openDialog,viewModel)
        )
        navHost.composable(
            route = MontageScreens.Erase.route,
            content = EraseScreen(montageNavController, openDialog ,viewModel,repairViewModel)
        )
        navHost.composable(
            route = MontageScreens.Enhance.route,
            content = EnhanceScreen(montageNavController, openDialog, viewModel)
        )

    }
}
