/*
 * Looks up one project by id, returning the repository's nullable result unchanged.
 */
package com.evnolia.photomontage.feature_montage.domain.use_cases

import com.evnolia.photomontage.feature_montage.domain.repository.MontageRepository

class GetMontageUseCase(private val repository: MontageRepository) {
    operator fun invoke(projectId: String) = repository.getProject(projectId)
}
