/*
 * Holds a subject segmentation result and the contour paths built from its subjects. initPaths
 * fills paths and subjects together, so equal indices refer to the same subject.
 */
package com.evnolia.photomontage.feature_montage.utility

import android.graphics.Path
import com.google.mlkit.vision.segmentation.subject.Subject
import com.google.mlkit.vision.segmentation.subject.SubjectSegmentationResult

data class SegmentationState(
    val result: SubjectSegmentationResult? = null,
    val paths: ArrayList<Path> = arrayListOf(),
    val subjects: ArrayList<Subject> = arrayListOf(),
    val addingTargetPath: Subject? = null
) {

    fun hasResults(): Boolean{
        return list.isNotEmpty()
    }

    /**
     * This is empty when there is no result yet.
     */
    val list: List<Subject>
        get() {
            return result?.subjects ?: emptyList()
        }

    /**
     * Runs once while paths is empty. Subjects with no bitmap or no contour are skipped, so
     * indices here can differ from list. The lists are changed in place, and a data class copy
     * shares them.
     */
    fun initPaths(includeBorder: Boolean = true){
        if(hasResults()){
            if(paths.isEmpty()){
                for(subject in list){
                    if(subject.bitmap != null){
                        val p = OpencvUtility.findContours(subject, includeBorder)
                        if(p != null){
                            paths.add(p)
                            subjects.add(subject)
                        }
                    }
                }
            }
        }
    }

    /**
     * Only the upper bound is checked, so the index must not be negative.
     */
    fun getSubjectWithIndex(index: Int): Subject? {
        return if(index < subjects.size) subjects[index] else null
    }

    fun getPathWithIndex(index: Int): Path? {
        return if(index < paths.size) paths[index] else null
    }
}
