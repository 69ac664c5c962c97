/*
 * Produces the final montage image: on the IO dispatcher it captures the rendering view's bitmap,
 * writes it to StorageUtils' final image location, and asks the view model to save it as a
 * project. When the view model's callback delivers a non-null project, the share callback runs and
 * navigation returns to the main screen.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.base

import androidx.navigation.NavHostController

import com.evnolia.photomontage.feature_montage.domain.models.ProjectModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.CreateMontageViewModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.views.AbstractRenderingView
import com.evnolia.photomontage.feature_montage.presentation.utils.Screen
import com.evnolia.photomontage.feature_montage.utility.ImageUtility
import com.evnolia.photomontage.feature_montage.utility.LogUtility
import com.evnolia.photomontage.feature_montage.utility.StorageUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun saveFinalImageAndShare(
        view: AbstractRenderingView,
        viewModel: CreateMontageViewModel,
        onShareCallback: (ProjectModel) -> Unit,
        navHostController: NavHostController
) = withContext(Dispatchers.IO) {
    val bitmap = view.getFinalBitmap()
    bitmap?.let { nnBitmap ->
       LogUtility.log(this, "final bitmap -> ${nnBitmap.width}x${nnBitmap.height}")
        val fileToSave = ImageUtility.saveFinalImage(
            finalBitmap = nnBitmap,
            finalImageUri = StorageUtils.getFinalImageUri(view.context)
        )
        viewModel.saveProject(
            view.context,
            fileToSave,
            nnBitmap
        ) {
            it?.let { project ->
                onShareCallback(project)
                // With inclusive set to false, the main screen stays on the back stack and only
                // the entries above it are removed.
                navHostController.popBackStack(Screen.MainScreen.route, false)
            }
        }
    }
    // This call sits outside the let block, so it runs even when no bitmap was produced.
    viewModel.notifyProjectSaved()
}
