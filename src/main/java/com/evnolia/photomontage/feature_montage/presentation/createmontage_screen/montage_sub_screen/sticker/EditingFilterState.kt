/*
 * Pairs an optional Bitmap with a Long id, which defaults to -1.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker

import android.graphics.Bitmap

data class EditingFilterState(
    val bitmap: Bitmap? = null,
    val id: Long = -1
)
