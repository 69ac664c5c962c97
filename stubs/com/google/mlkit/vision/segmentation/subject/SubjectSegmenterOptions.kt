// Stand-in for com.google.mlkit.vision.segmentation.subject.SubjectSegmenterOptions (ML Kit).
// Why: ML Kit's segmenter runs a TFLite model inside Google Play services, which does not exist on the JVM.
// What it does: carries the choices the stand-in SubjectSegmenter honours: whether individual subjects
// are reported (enableMultipleSubjects) and whether each carries its masked bitmap (enableSubjectBitmap).
package com.google.mlkit.vision.segmentation.subject

class SubjectSegmenterOptions private constructor(
    /** Options for individual subjects; null when multiple subjects are not enabled. */
    internal val subjectResultOptions: SubjectResultOptions?
) {

    class Builder {
        private var subjectResultOptions: SubjectResultOptions? = null

        /** Reports every subject on its own, with the outputs chosen in [options]. */
        fun enableMultipleSubjects(options: SubjectResultOptions): Builder {
            subjectResultOptions = options
            return this
        }

        fun build(): SubjectSegmenterOptions = SubjectSegmenterOptions(subjectResultOptions)
    }

    class SubjectResultOptions private constructor(
        /** Whether each Subject carries its masked bitmap. */
        internal val subjectBitmapEnabled: Boolean
    ) {

        class Builder {
            private var subjectBitmapEnabled = false

            /** Each Subject gets the bitmap of its box with everything outside it transparent. */
            fun enableSubjectBitmap(): Builder {
                subjectBitmapEnabled = true
                return this
            }

            fun build(): SubjectResultOptions = SubjectResultOptions(subjectBitmapEnabled)
        }
    }
}
