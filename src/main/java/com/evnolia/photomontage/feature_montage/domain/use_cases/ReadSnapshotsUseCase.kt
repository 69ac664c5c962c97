/*
 * Fetches every snapshot the repository holds for one project id in a single suspending call.
 */
package com.evnolia.photomontage.feature_montage.domain.use_cases

import com.evnolia.photomontage.feature_montage.domain.models.SnapshotModel
import com.evnolia.photomontage.feature_montage.domain.repository.MontageRepository

class ReadSnapshotsUseCase {

    private val repository: MontageRepository
    constructor(repository: MontageRepository){
        this.repository = repository

    }
    /**
     * No sorting or filtering happens here, so the list keeps the repository's order.
     */
    suspend operator fun invoke(projectId: String): List<SnapshotModel>{
        return repository.getAllSnapshots(projectId)

    }
}
