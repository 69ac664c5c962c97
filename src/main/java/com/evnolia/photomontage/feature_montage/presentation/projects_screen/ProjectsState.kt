/*
 * Holds the projects screen state; defaults give an empty list ordered by date with the order
 * picker hidden.
 */
package com.evnolia.photomontage.feature_montage.presentation.projects_screen

import com.evnolia.photomontage.feature_montage.domain.ProjectOrder
import com.evnolia.photomontage.feature_montage.domain.models.ProjectModel

data class ProjectsState(
    val projects: List<ProjectModel> = emptyList(),
    val projectsOrder: ProjectOrder = ProjectOrder.Date,
    val isOrderSelectionVisible: Boolean = false
)
