/*
 * Three ordered quality levels; the enum ordinal rises from LOW to HIGH.
 */
package com.evnolia.photomontage.feature_montage.utility

enum class ImageQualityLevel {
    LOW,
    NORMAL,
    HIGH;
}
