/*
 * Shows the projects from the view model's state in a two-column grid, or a centred message when
 * the list is empty. The sort icon in the top bar and the Date/Title radios below it send
 * ProjectEvent values back to the view model, and taps on a project go up through onProjectTap. A
 * LaunchedEffect compares the uids it saw last time with the current ones. When any uid has
 * vanished, it shows a snackbar whose undo action sends RestoreProject.
 */
package com.evnolia.photomontage.feature_montage.presentation.projects_screen

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material.Scaffold
import androidx.compose.material.SnackbarHost
import androidx.compose.material.SnackbarHostState
import androidx.compose.material.SnackbarResult
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Sort
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.evnolia.photomontage.R
import com.evnolia.photomontage.feature_montage.domain.ProjectEvent
import com.evnolia.photomontage.feature_montage.domain.ProjectOrder
import com.evnolia.photomontage.feature_montage.domain.models.ProjectModel
import com.evnolia.photomontage.feature_montage.presentation.commons.RadioWithText
import com.evnolia.photomontage.feature_montage.presentation.commons.TopActionBar
import com.evnolia.photomontage.feature_montage.presentation.projects_screen.views.ProjectItem

/**
 * The saved projects in the chosen order. A tap opens the share sheet of the project; when a
 * project disappears after a delete, a snackbar offers to restore it.
 */
@Composable
fun ProjectsScreen(
    navHostController: NavHostController,
    viewModel: ProjectsViewModel,
    onProjectTap: (ProjectModel) -> Unit
) {
    // This is the current screen state, and the effect, the order row and the grid below all read
    // from it.
    val state = viewModel.state.value
    // The host is remembered so the same one survives recompositions. It is handed to the
    // Scaffold, which displays the snackbar the effect asks for.
    val snackbarHostState = remember { SnackbarHostState() }
    // Holds the uids seen at the previous run of the effect. It is a plain list, so changing it
    // causes no recomposition, and it is lost when this composable leaves the composition.
    val shownProjects = remember { mutableListOf<String>() }
    // The strings are resolved here because stringResource is composable and cannot be called
    // inside the effect's coroutine.
    val undoText = stringResource(R.string.undo)
    val deletedText = stringResource(R.string.delete_project)

    // Keyed on the projects list, so the block restarts for each new list. A restart cancels the
    // previous run, including a snackbar still waiting for an answer.
    LaunchedEffect(state.projects) {
        val ids = state.projects.map { it.uid }
        // The isNotEmpty check keeps the first load from counting as a delete. Example: shown [a,
        // b, c] with new ids [a, c] gives true, while shown [a] with new [a, b] gives false, since
        // only missing ids count. A pure reorder also gives false.
        val deleted = shownProjects.isNotEmpty() && shownProjects.any { it !in ids }
        // The remembered ids are replaced before the snackbar suspends, so the next list is
        // compared with this one rather than an older one.
        shownProjects.clear()
        shownProjects.addAll(ids)
        // showSnackbar suspends until the snackbar is dismissed or its action is tapped. Only
        // ActionPerformed restores the project; a timeout or dismissal leaves the delete in place.
        if (deleted && snackbarHostState.showSnackbar(deletedText, undoText) == SnackbarResult.ActionPerformed) {
            viewModel.onEvent(ProjectEvent.RestoreProject)
        }
    }

    // The scaffold state wraps the same host the effect uses, so its snackbars appear here. The
    // padding keeps the column clear of the Scaffold's slots.
    Scaffold(scaffoldState = rememberScaffoldState(snackbarHostState = snackbarHostState), snackbarHost = { SnackbarHost(it) }) { padding ->
        Column(modifier = Modifier.fillMaxSize().padding(padding)) {
            // The trailing lambda runs when the sort icon is tapped and sends
            // ToggleProjectSection. Whether the order row shows comes from
            // state.isOrderSelectionVisible.
            TopActionBar(
                titleKey = R.string.projects,
                actionIcon = Icons.Filled.Sort,
                navHostController = navHostController
            ) { viewModel.onEvent(ProjectEvent.ToggleProjectSection) }

            AnimatedVisibility(visible = state.isOrderSelectionVisible) {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
                    // Each radio is checked by the type of the current order, so when the order is
                    // Date or Title only the matching radio is on.
                    RadioWithText(state.projectsOrder is ProjectOrder.Date, stringResource(R.string.date)) {
                        viewModel.onEvent(ProjectEvent.Order(ProjectOrder.Date))
                    }
                    RadioWithText(state.projectsOrder is ProjectOrder.Title, stringResource(R.string.title)) {
                        viewModel.onEvent(ProjectEvent.Order(ProjectOrder.Title))
                    }
                }
            }

            if (state.projects.isEmpty()) {
                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(stringResource(R.string.no_project_to_show))
                }
            } else {
                LazyVerticalGrid(
                    columns = GridCells.Fixed(2),
                    modifier = Modifier.padding(8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Keying items by uid keeps each item's state tied to its project across
                    // reorders and deletions, rather than to its index.
                    items(state.projects, key = { it.uid }) { project ->
                        ProjectItem(project, onProjectTap)
                    }
                }
            }
        }
    }
}
