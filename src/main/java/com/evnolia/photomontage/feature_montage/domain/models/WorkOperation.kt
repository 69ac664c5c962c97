package com.evnolia.photomontage.feature_montage.domain.models

/*
    This enum represents the top level available operations.
 */
enum class WorkOperation {
    OVERLAY,
    DRAWING,
    BASE_BITMAP;
}
