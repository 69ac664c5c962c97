/*
 * Defines three constant action kinds: scale, edit and rotate.
 */
package com.evnolia.photomontage.feature_montage.utility

enum class OverlayAction {
    SCALE,
    EDIT,
    ROTATE
}
