/*
 * Forwards a list of work operations to the repository for insertion and adds no logic of its own.
 */
package com.evnolia.photomontage.feature_montage.domain.use_cases

import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel
import com.evnolia.photomontage.feature_montage.domain.repository.MontageRepository

class AddMontageUseCase(
    private val repository: MontageRepository
) {
    suspend operator fun invoke(assets: List<WorkOpModel>) =
        repository.insertOperations(assets)
}
