/*
 * Passes each WorkOpModel it receives to CreateMontageViewModel.updateCurrentState, exposing that
 * call as a plain (WorkOpModel) -> Unit function.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view

import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel

class UpdateCurrentStateHandler(
    private val viewModel: CreateMontageViewModel
): (WorkOpModel) -> Unit {

    override operator fun invoke(updatingOperation: WorkOpModel) {
        viewModel.updateCurrentState(updatingOperation)
    }

}
