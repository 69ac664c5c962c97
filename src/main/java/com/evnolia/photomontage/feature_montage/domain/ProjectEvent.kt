/*
 * Sealed set of project-list events (reorder, delete with its folder path, restore, toggle
 * section), so a `when` can match them exhaustively.
 */
package com.evnolia.photomontage.feature_montage.domain

import com.evnolia.photomontage.feature_montage.domain.models.ProjectModel

sealed class ProjectEvent {
    data class Order(val projectOrder: ProjectOrder) : ProjectEvent()

    data class DeleteProject(
        val project: ProjectModel,
        val projectsFolder: String
    ) : ProjectEvent()

    object RestoreProject : ProjectEvent()
    object ToggleProjectSection : ProjectEvent()
}
