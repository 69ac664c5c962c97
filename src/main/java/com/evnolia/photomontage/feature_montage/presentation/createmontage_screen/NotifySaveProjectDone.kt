package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen

import com.evnolia.photomontage.feature_montage.domain.models.ProjectModel

/**
 * notifies the caller with the saved project
 */
internal suspend fun notifySaveProjectDone(
    onDone: (ProjectModel?) -> Unit,
    savedProject: ProjectModel?
) {
    // Forwards savedProject unchanged, null included, on the caller's coroutine.
    onDone(savedProject)
}
