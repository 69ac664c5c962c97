/*
 * Lists the three alignments a text overlay can take.
 */
package com.evnolia.photomontage.feature_montage.domain.models

enum class TextOverlayAlign {
    NORMAL, CENTER, RIGHT
}
