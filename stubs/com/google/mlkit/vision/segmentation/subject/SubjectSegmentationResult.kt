// Stand-in for com.google.mlkit.vision.segmentation.subject.SubjectSegmentationResult (ML Kit).
// Why: ML Kit's segmenter runs a TFLite model inside Google Play services, which does not exist on the JVM.
// What it is: the outcome of the stand-in SubjectSegmenter.process: the subjects found, largest first;
// empty when multiple subjects were not enabled in the options or when the image has no subject.
package com.google.mlkit.vision.segmentation.subject

class SubjectSegmentationResult internal constructor(
    /** The subjects found, largest first. */
    val subjects: List<Subject>
) {
    override fun toString(): String = "SubjectSegmentationResult(subjects=$subjects)"
}
