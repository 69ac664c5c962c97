/*
 * Builds a snapshot record for a project, stamped with the current time in epoch milliseconds,
 * stores it through the repository and returns it to the caller.
 */
package com.evnolia.photomontage.feature_montage.domain.use_cases

import com.evnolia.photomontage.feature_montage.domain.models.SnapshotModel
import com.evnolia.photomontage.feature_montage.domain.repository.MontageRepository
import java.util.Date

class InsertSnapshotUseCase {
    constructor(repository: MontageRepository) {
        this.repository = repository
    }

    private val repository: MontageRepository

    suspend operator fun invoke(
        targetProjectId: String,
        snapshotId: String,
        thumbPath: String
    ): SnapshotModel {
        return SnapshotModel(
            uid = snapshotId,
            timestamp = Date().time,
            snapshotForProjectId = targetProjectId,
            snapshotThumbPath = thumbPath
        ).also {
            // Insertion goes through the batch method, so the record is wrapped in a one-element
            // list; the same object is returned once the suspending insert finishes.
            repository.insertAllSnapshots(listOf(it))
        }
    }

}
