/*
 * Streams the project list from the repository and re-sorts each emitted list by the chosen order.
 */
package com.evnolia.photomontage.feature_montage.domain.use_cases

import com.evnolia.photomontage.feature_montage.domain.ProjectOrder
import com.evnolia.photomontage.feature_montage.domain.repository.MontageRepository
import kotlinx.coroutines.flow.map

class ReadMontagesUseCase
{

    private val repository: MontageRepository

    constructor(repository: MontageRepository) {
        this.repository = repository
    }

     // Date puts the newest timestamp first, Title sorts by displayed name ascending, and any
     // other order falls back to oldest first; for example, timestamps 5, 9, 1 become 9, 5, 1
     // under Date.
     operator fun invoke(order: ProjectOrder) = repository.getAllProject().map { montages ->
        when (order) {
            is ProjectOrder.Date -> montages.sortedByDescending { it.timestamp }
            is ProjectOrder.Title -> montages.sortedBy { it.displayedName }
            else -> montages.sortedBy { it.timestamp }
        }
    }
}
