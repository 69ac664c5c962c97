/*
 * Records a saved project state: an id, a time, the owning project id, a thumbnail path and its
 * work operations. snapOps lies outside the constructor, so data-class equals and copy ignore it.
 */
package com.evnolia.photomontage.feature_montage.domain.models

import java.util.Date

data class SnapshotModel(
    val uid: String,
    var timestamp: Long,
    var snapshotForProjectId: String = "",
    var snapshotThumbPath: String = "",
) {
    val snapOps = ArrayList<WorkOpModel>()
    fun initSnapshotOps(operations: List<WorkOpModel>) {
        // Clearing first makes this a replace, not an append.
        snapOps.clear()
        snapOps.addAll(operations)
    }

    override fun toString(): String {
        return "Snapshot -> $uid $timestamp $snapshotThumbPath"
    }

    companion object {
        /**
         * The current millisecond time serves as both uid and timestamp.
         */
        fun forTmpSnapshot(snapshotThumbTmpPath: String): SnapshotModel {
            val time = Date().time
            return SnapshotModel(
                time.toString(), time,
                snapshotThumbTmpPath, snapshotThumbTmpPath
            )
        }
    }
}
