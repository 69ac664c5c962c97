/*
 * Keeps project list state for Compose and handles project events. Loading collects a flow of
 * projects for the chosen order and copies each emission into state. Deletion runs on IO and
 * remembers the deleted project plus its returned assets. Restore waits for that delete job before
 * reinserting them.
 */
package com.evnolia.photomontage.feature_montage.presentation.projects_screen

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.evnolia.photomontage.feature_montage.domain.ProjectEvent
import com.evnolia.photomontage.feature_montage.domain.ProjectOrder
import com.evnolia.photomontage.feature_montage.domain.models.ProjectModel
import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel
import com.evnolia.photomontage.feature_montage.domain.use_cases.MontageUseCases

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@HiltViewModel
class ProjectsViewModel @Inject constructor(
    private val montageUseCases: MontageUseCases
) : ViewModel() {

    /**
     * Every change replaces the whole ProjectsState through copy, and the UI reads it through the
     * read-only state.
     */
    private val _state = mutableStateOf(ProjectsState())
    val state: State<ProjectsState> = _state
    /**
     * Together with recentlyDeletedProject this holds only the latest deletion; both are written
     * on Main and cleared by a restore.
     */
    private val recentlyDeletedAssets = ArrayList<WorkOpModel>()
    private var getProjectsJob: Job? = null
    private var deleteProjectJob: Job? = null

    init {
        // Starts the Date subscription, matching the state's default order.
        getProjects(ProjectOrder.Date)
    }

    private var recentlyDeletedProject: ProjectModel? = null

    fun onEvent(event: ProjectEvent){
        when(event){
            is ProjectEvent.Order -> {
                // Reselecting the current order is ignored, so the live subscription is not
                // cancelled and restarted.
                if(state.value.projectsOrder == event.projectOrder) return
                getProjects(event.projectOrder)
            }
            is ProjectEvent.DeleteProject -> {
                // This is a standalone IO scope, not viewModelScope, so clearing the ViewModel
                // does not cancel it; the job is kept for RestoreProject to join.
                deleteProjectJob = CoroutineScope(Dispatchers.IO).launch {
                    val deletedAssets = montageUseCases.deleteMontageUseCase(event.project, null, event.projectsFolder)
                    // A later delete overwrites the earlier record, so restore brings back only
                    // the most recent project.
                    withContext(Dispatchers.Main) {
                        recentlyDeletedAssets.clear()
                        recentlyDeletedAssets += deletedAssets
                        recentlyDeletedProject = event.project
                    }
                }
            }
            ProjectEvent.RestoreProject -> {
                viewModelScope.launch {
                    // Joining first lets a restore tapped right after a delete see the recorded
                    // project and assets.
                    deleteProjectJob?.join()
                    // With nothing recorded, for example on a second restore, nothing happens.
                    val project = recentlyDeletedProject ?: return@launch
                    // Copied because the shared list is cleared on the next line.
                    val assets = ArrayList(recentlyDeletedAssets)
                    recentlyDeletedAssets.clear()
                    recentlyDeletedProject = null
                    montageUseCases.insertProject(project)
                    montageUseCases.addMontageUseCases(assets)
                }
            }
            ProjectEvent.ToggleProjectSection -> {
                _state.value = state.value.copy(
                    isOrderSelectionVisible = !state.value.isOrderSelectionVisible
                )
            }
        }
    }

    private fun getProjects(projectOrder: ProjectOrder) {
        // Cancelling the old collection stops a previous order's emissions from overwriting state;
        // projectsOrder changes only once the new order's first list arrives.
        getProjectsJob?.cancel()
        getProjectsJob = montageUseCases.readMontagesUseCase(projectOrder)
            .onEach { projects ->
                _state.value = state.value.copy(
                    projects = projects,
                    projectsOrder = projectOrder
                )
            }
            .launchIn(viewModelScope)
    }
}
