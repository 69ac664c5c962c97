/*
 * Builds the click handler for a montage sub-step, which passes the nav controller, sub-step and
 * view model to manageSubSteps unless the view model reports loading.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.base

import androidx.navigation.NavHostController

import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.models.MontageSubStep

internal class SubStepManageAction(
    private val viewModel: CreateMontageViewModel,
    private val montageNavController: NavHostController,
    private val subItem: MontageSubStep
) : () -> Unit {
    override fun invoke() {
        // Taps during loading are dropped entirely.
        if(!viewModel.isLoading()) {
            manageSubSteps(montageNavController, subItem, viewModel)
        }
    }
}
