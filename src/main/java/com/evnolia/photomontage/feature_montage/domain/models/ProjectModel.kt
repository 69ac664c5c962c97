/*
 * Project metadata; only uid and displayedName are fixed after construction.
 */
package com.evnolia.photomontage.feature_montage.domain.models

data class ProjectModel(
    val uid: String,
    val displayedName: String,
    var filterCode: String,
    var width: Int,
    var height: Int,
    var timestamp: Long
){
    /**
     * Strict comparison, so a square 100x100 project counts as not portrait.
     */
    fun portraitImage(): Boolean {
        return height > width
    }

    override fun toString(): String {
        return "ProjectModel -> $displayedName ${width}x$height"
    }
}
