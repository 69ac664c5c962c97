/*
 * Adapts the view model's updateCurrentState to the function type (WorkOpModel) -> Unit,
 * forwarding each operation unchanged so callers can hold it without referencing the view model.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.base

import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel

internal class CurrentStateUpdater(private val viewModel: CreateMontageViewModel) :
    (WorkOpModel) -> Unit {
    override fun invoke(updatingOperation: WorkOpModel) {
        viewModel.updateCurrentState(updatingOperation)
    }
}
