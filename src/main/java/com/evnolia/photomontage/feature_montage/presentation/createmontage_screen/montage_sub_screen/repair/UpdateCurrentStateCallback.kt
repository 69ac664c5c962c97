package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.repair

import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel

/**
 * A function wrapper that updates the parent [CreateMontageViewModel]'s operation state.
 *
 * Passes the given [WorkOpModel] operation to the parent view model.
 *
 * @param viewModel The parent view model to update.
 */
internal class UpdateCurrentStateCallback(private val viewModel: CreateMontageViewModel) :
    (WorkOpModel) -> Unit {
    /**
     * Updates the parent view model's current operation.
     *
     * @param updatingOperation The operation to set as the current state.
     */
    override fun invoke(updatingOperation: WorkOpModel) {
        // Passes the operation straight through without copying or checking it; the parent view
        // model decides what changes, and this wrapper keeps a reference to it.
        viewModel.updateCurrentState(updatingOperation)
    }
}
