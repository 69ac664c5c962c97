/*
 * Enumerates three shape drawing styles: stroke, fill, or stroke plus fill.
 */
package com.evnolia.photomontage.feature_montage.domain.models

enum class ShapeFillType {
    STROKE,
    FILL,
    STROKE_FILL }
