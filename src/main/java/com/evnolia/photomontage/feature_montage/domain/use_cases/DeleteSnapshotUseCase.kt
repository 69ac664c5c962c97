/*
 * Deletes all snapshots of a project when no target is given. Otherwise it deletes one snapshot's
 * operation records, its thumbnail and its row, keeping resources that other saved snapshots still
 * use.
 */
package com.evnolia.photomontage.feature_montage.domain.use_cases

import com.evnolia.photomontage.feature_montage.domain.models.SnapshotModel
import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel
import com.evnolia.photomontage.feature_montage.domain.repository.MontageRepository
import com.evnolia.photomontage.feature_montage.utility.getFile

class DeleteSnapshotUseCase(private val repository: MontageRepository) {
    suspend operator fun invoke(
        targetProjectId: String,
        toDeleteTarget: SnapshotModel? = null,
        savedSnapshots: List<SnapshotModel>? = null
    ) {
        if (toDeleteTarget == null) { //delete snapshot for project (deleteProject)
            repository.deleteSnapshotForProject(targetProjectId)
        } else { //delete snapshot entry on db and operations that are not used in others
            // savedSnapshots must be non-null when the snapshot has operations. A resource is
            // freed only if no saved snapshot holds an operation with the same originalUri, so an
            // image shared with another snapshot is kept.
            toDeleteTarget.snapOps.forEach { op: WorkOpModel ->
                if (savedSnapshots!!.flatMap { it.snapOps }
                        .none { it.originalUri == op.originalUri }
                ) {
                    op.deleteResourcesIfNeeded()
                }
            }
            repository.removeProjectOperations(toDeleteTarget.uid)
            toDeleteTarget.snapshotThumbPath.getFile().delete()
            repository.deleteSnapshot(toDeleteTarget.uid)
        }
    }
}
