// Stand-in for com.google.mlkit.vision.segmentation.subject.Subject (ML Kit subject segmentation).
// Why: ML Kit's segmenter runs a TFLite model inside Google Play services, which does not exist on the JVM.
// What it is: one subject found by the stand-in SubjectSegmenter: its bounding box in the input image
// (startX, startY, width, height) and, when SubjectResultOptions.Builder.enableSubjectBitmap() was set, a
// bitmap of the box size holding the subject's pixels, fully transparent (0x00000000) outside the subject.
package com.google.mlkit.vision.segmentation.subject

import android.graphics.Bitmap

class Subject internal constructor(
    /** Left edge of the subject's box in the input image. */
    val startX: Int,
    /** Top edge of the subject's box in the input image. */
    val startY: Int,
    /** Width of the subject's box. */
    val width: Int,
    /** Height of the subject's box. */
    val height: Int,
    /** The masked subject, width x height; null unless enableSubjectBitmap() was set. */
    val bitmap: Bitmap?
) {
    override fun toString(): String = "Subject(startX=$startX, startY=$startY, width=$width, height=$height)"
}
