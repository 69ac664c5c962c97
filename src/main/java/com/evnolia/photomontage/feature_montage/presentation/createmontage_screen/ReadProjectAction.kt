package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen

import com.evnolia.photomontage.feature_montage.domain.models.ProjectModel
import com.evnolia.photomontage.feature_montage.utility.LogUtility
import kotlinx.coroutines.CoroutineScope

/**
 * readProjectAction
 * Resolve the montage in db, assign to VM and output on log
 */
internal suspend fun CoroutineScope.readProjectAction(
    viewModel: CreateMontageViewModel,
    montageId: String
): ProjectModel? {
    // A null lookup result still overwrites the previous default project.
    viewModel.defaultProject = viewModel.montagesUseCase.getMontageUseCase(montageId)

    LogUtility.log(
        this,
        "Read Project -> ${viewModel.defaultProject}"
    )
    // Returns the field just set, matching the view model's state.
    return viewModel.defaultProject
}
