package com.evnolia.photomontage.feature_montage.domain.models

/** The type of the shape */
enum class ShapeType {
    /**
     * kotlinx serialization stores these by name, so renaming one breaks saved data.
     */
    RECT, OVAL, ROUNDED_RECT, TRIANGLE, OCTAGON, STAR, HEARTH, ARROW, BLOB, MOON, CROSS, BALOON, SEMICIRCLE
}
