/*
 * Saves a project, building a default one when none is passed in, refreshes its timestamp, and
 * returns its uid for the caller.
 */
package com.evnolia.photomontage.feature_montage.domain.use_cases

import android.graphics.Bitmap
import com.evnolia.photomontage.feature_montage.domain.models.ProjectModel
import com.evnolia.photomontage.feature_montage.domain.repository.MontageRepository
import java.util.Date

class InsertProjectUseCase(private val repository: MontageRepository) {
    //Return the id of inserted project
    suspend operator fun invoke(targetProject: ProjectModel? = null, bitmap: Bitmap? = null): String {
        // Without a bitmap, the default size is 1 by 1. The uid and the name both come from the
        // current time in milliseconds.
        val model = targetProject ?: ProjectModel(
            uid = Date().time.toString(),
            displayedName = Date().time.toString(),
            filterCode = "NONE",
            width = bitmap?.width ?: 1,
            height = bitmap?.height ?: 1,
            timestamp = Date().time
        )
        // The timestamp is reset for a passed-in project too, so saving it again stamps the
        // current time.
        model.timestamp = Date().time
        repository.insertProject(model)
        return model.uid
    }
}
