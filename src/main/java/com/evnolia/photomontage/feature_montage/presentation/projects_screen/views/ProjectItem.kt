/*
 * Shows one saved project as a tappable thumbnail. StorageUtils supplies the image location for
 * the project, Coil's AsyncImage loads it off the main thread, and a tap passes the same project
 * back through onTapCallback.
 */
package com.evnolia.photomontage.feature_montage.presentation.projects_screen.views

import androidx.compose.foundation.clickable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.evnolia.photomontage.feature_montage.domain.models.ProjectModel
import com.evnolia.photomontage.feature_montage.utility.StorageUtils

@Composable
fun ProjectItem(
    projectModel: ProjectModel,
    onTapCallback: (ProjectModel) -> Unit
) {
    val context = LocalContext.current

    AsyncImage(
        model = StorageUtils.getProjectImagePath(context, projectModel),
        contentDescription = "Project image",
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .clickable { onTapCallback(projectModel) }
    )
}
