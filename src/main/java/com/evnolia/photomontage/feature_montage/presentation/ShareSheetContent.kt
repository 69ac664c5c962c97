/*
 * Builds the content of a modal bottom sheet for sharing a project. It stacks a top row with a
 * close button and a premium icon, then the share layout for the project held in a MutableState,
 * then bottom spacing. The project is read when this composes, so a caller that writes that state
 * before showing the sheet decides which project appears. Closing the sheet, from either the
 * button or the share layout, runs the same hide call on the supplied coroutine scope.
 */
package com.evnolia.photomontage.feature_montage.presentation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import com.evnolia.photomontage.feature_montage.domain.models.ProjectModel
import com.evnolia.photomontage.feature_montage.presentation.commons.PremiumIcon
import com.evnolia.photomontage.feature_montage.presentation.commons.ShareModalLayout
import com.evnolia.photomontage.feature_montage.presentation.utils.Screen

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ShareSheetContent(
    private val sharingProject: MutableState<ProjectModel>,
    private val navHostController: NavHostController,
    private val activity: MainActivity,
    private val coroutineScope: CoroutineScope,
    private val modalSheetState: ModalBottomSheetState
) {
    /**
     * Runs with the sheet's ColumnScope as receiver, so the layout below is built inside the
     * column the sheet provides.
     */
    @Composable
    operator fun invoke(columnScope: ColumnScope) = with(columnScope) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // hide() is a suspending call that animates the sheet closed, so it must be
                // launched in a coroutine and cannot be called directly from the click handler.
                IconButton(
                    onClick = {
                        coroutineScope.launch { modalSheetState.hide() }
                    }
                ) {
                    Icon(Icons.Default.Close, "Close modal icon")
                    Spacer(modifier = Modifier.weight(1f))
                }
                // This flexible spacer takes all the row width left over, which pushes PremiumIcon
                // to the right edge and leaves the close button on the left.
                Spacer(modifier = Modifier.weight(1f))
                PremiumIcon()
            }

            // The view model is passed only when the current route equals the projects list route.
            // On any other destination, or when there is no current destination, it is null.
            ShareModalLayout(
                project = sharingProject.value,
                navHostController = navHostController,
                viewModel = if (navHostController.currentDestination?.route == Screen.ShowProjectsScreen.route) activity.projectViewModel else null,
                dismissCallback = { coroutineScope.launch { modalSheetState.hide() } }
            )
            // Adds 10 dp of empty space below the share layout.
            Spacer(modifier = Modifier.size(10.dp))
        }
    }
}
