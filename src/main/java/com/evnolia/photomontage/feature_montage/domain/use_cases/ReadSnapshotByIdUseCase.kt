/*
 * Fetches one snapshot by its id through the repository, suspending until the lookup finishes, and
 * returns it unchanged under a non-null type.
 */
package com.evnolia.photomontage.feature_montage.domain.use_cases

import com.evnolia.photomontage.feature_montage.domain.models.SnapshotModel
import com.evnolia.photomontage.feature_montage.domain.repository.MontageRepository

class ReadSnapshotByIdUseCase {
    val repository: MontageRepository
    constructor(repository: MontageRepository){
        this.repository= repository
    }
   suspend operator fun invoke(snapId: String): SnapshotModel{
        return repository.getSnapshotById(snapId)
    }
}
