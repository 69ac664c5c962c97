package com.evnolia.photomontage.feature_montage.domain.models

/*
    This enum represents every WorkOverlay available.
 */
enum class WorkOverlayOperation {
    DECORATION,
    IMAGE,
    TEXT,
    SHAPE,

    //TODO: is the correct place where to add this enum?
    BASE_IMAGE_SELECTION
}
