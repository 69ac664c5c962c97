/*
 * Callback for subject segmentation: a result on success, no details on failure.
 */
package com.evnolia.photomontage.feature_montage.utility

import com.google.mlkit.vision.segmentation.subject.SubjectSegmentationResult

interface SegmentImageCallback {
    fun onDone(result: SubjectSegmentationResult)
    fun onError()
}
