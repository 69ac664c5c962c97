/*
 * Two states an operation can be in: DRAFT or FINAL.
 */
package com.evnolia.photomontage.feature_montage.domain.models

enum class OperationStatus {
    DRAFT, FINAL
}
