/*
 * Returns the work operations the repository stores under the given id, with no filtering or
 * reordering.
 */
package com.evnolia.photomontage.feature_montage.domain.use_cases

import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel
import com.evnolia.photomontage.feature_montage.domain.repository.MontageRepository

class GetMontagesForProject(val repository: MontageRepository) {
    operator fun invoke(projectId: String): List<WorkOpModel> =
        repository.getOperationsByProject(projectId)
}
