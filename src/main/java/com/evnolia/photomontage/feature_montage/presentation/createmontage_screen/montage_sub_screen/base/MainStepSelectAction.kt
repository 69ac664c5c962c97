/*
 * Builds the click handler for a main montage step: a no-argument function that, unless the view
 * model reports loading, gives haptic feedback, records the step and its sub-steps, then hands the
 * nav controller and step to manageMainSteps.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.base

import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.navigation.NavHostController

import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.models.MontageStep

internal class MainStepSelectAction(
    private val viewModel: CreateMontageViewModel,
    private val haptic: HapticFeedback,
    private val item: MontageStep,
    private val montageNavController: NavHostController
) : () -> Unit {
    override fun invoke() {
        // While loading, the whole tap is ignored, so no feedback, state change or navigation call
        // happens.
        if (!viewModel.isLoading()) {
            haptic.performHapticFeedback(HapticFeedbackType.LongPress)
            viewModel.setNavigationStep(item)
            viewModel.setSubNavigationStep(item.items)
            manageMainSteps(
                montageNavController,
                item
            )
        }
    }
}
