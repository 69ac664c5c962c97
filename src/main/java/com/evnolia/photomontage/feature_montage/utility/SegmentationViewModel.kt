/*
 * Keeps the segmentation state in Compose state, so assigning a new SegmentationState updates its
 * readers.
 */
package com.evnolia.photomontage.feature_montage.utility

import android.app.Application
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel

open class SegmentationViewModel(application: Application) : AndroidViewModel(application) {
    val segmentationState: MutableState<SegmentationState> = mutableStateOf(SegmentationState())
}
