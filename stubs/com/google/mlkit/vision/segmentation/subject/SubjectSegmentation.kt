// Stand-in for com.google.mlkit.vision.segmentation.subject.SubjectSegmentation (ML Kit entry point).
// Why: ML Kit's segmenter runs a TFLite model inside Google Play services, which does not exist on the JVM.
// What it does: getClient(options) returns a stand-in SubjectSegmenter configured with those options.
package com.google.mlkit.vision.segmentation.subject

object SubjectSegmentation {

    @JvmStatic
    fun getClient(options: SubjectSegmenterOptions): SubjectSegmenter = SubjectSegmenter(options)
}
