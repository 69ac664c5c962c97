/*
 * Deletes either a whole project or a chosen set of operations, together with the files behind
 * them. With no target operations it removes the project row, its thumbnail, its operations, and
 * every snapshot's operations and thumbnail. It returns the project's operations as they were read
 * before removal; otherwise it returns an empty list.
 */
package com.evnolia.photomontage.feature_montage.domain.use_cases

import com.evnolia.photomontage.feature_montage.domain.models.ProjectModel
import com.evnolia.photomontage.feature_montage.domain.models.SnapshotModel
import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel
import com.evnolia.photomontage.feature_montage.domain.repository.MontageRepository
import com.evnolia.photomontage.feature_montage.utility.getFile
import java.io.File

class DeleteMontageUseCase(private val repository: MontageRepository) {
    suspend operator fun invoke(
        project: ProjectModel? = null,
        targetOperations: List<WorkOpModel>? = null,
        projectThumb: String? = null,
        deleteOnlyOpsDbRecords: Boolean = false
    ): List<WorkOpModel> {
        //Delete every asset, remove from database and also remove snapshot image
        if (targetOperations == null) {
            // The project must be non-null whenever targetOperations is null, or this line throws.
            project!!
            repository.deleteProject(project.uid)
            projectThumb?.also { File(it).delete() }
            // Operations are read before removeProjectOperations so that their resources can be
            // freed and the list returned.
            val projectOperations = repository.getOperationsByProject(project.uid).apply {
                forEach { it.deleteResourcesIfNeeded() }
            }
            repository.removeProjectOperations(project.uid)
            val projSnapshots = repository.getAllSnapshots(project.uid).apply {
                forEach { snap ->
                    repository.getOperationsByProject(snap.uid).forEach {
                        it.deleteResourcesIfNeeded()
                    }
                    repository.removeProjectOperations(snap.uid)
                }
            }
            repository.deleteSnapshotForProject(project.uid)
            // The thumbnails come from the snapshot list fetched before the rows were deleted.
            projSnapshots.forEach {
                it.snapshotThumbPath.getFile().delete()
            }

            return projectOperations
        } else {
            targetOperations.forEach { op ->
                if (!deleteOnlyOpsDbRecords) {
                    // operations without a file path have no file to delete
                    op.originalUri?.path?.also { File(it).delete() }
                }
                // An operation with a null uid has its file step done but no database removal.
                op.uid?.also { repository.removeOperation(it) }
            }
            return emptyList()
        }
    }
}
