/*
 * Manages snapshot rows, each tied to a project through parent_id and identified by sid.
 */
package com.evnolia.photomontage.feature_montage.data.data_source

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.evnolia.photomontage.feature_montage.domain.models.SnapshotModel

@Dao
interface SnapshotDao {
    /**
     * Blocking query filtered by parent_id; it returns an empty list when the project has no
     * snapshots.
     */
    @Query("SELECT * FROM `snapshots` WHERE `parent_id` = :projectId")
    fun getAllSnapshots(projectId: String): List<SnapshotModel>

    @Query("SELECT * FROM `snapshots` WHERE `sid` = :snapId")
    fun getSnapshotById(snapId: String): SnapshotModel

    /**
     * REPLACE lets a snapshot with an existing key be saved again, overwriting the stored row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAllSnapshots(images: List<SnapshotModel>)
    @Query("DELETE FROM `snapshots` WHERE `sid` = :snapShotId")
    suspend fun dropSnapshotById(snapShotId: String)
    /**
     * Clears every snapshot of a project; the project row itself is deleted through ProjectDao.
     */
    @Query("DELETE FROM `snapshots` WHERE `parent_id` = :projectId")
    suspend fun dropSnapshotByProjectId(projectId: String)
}
