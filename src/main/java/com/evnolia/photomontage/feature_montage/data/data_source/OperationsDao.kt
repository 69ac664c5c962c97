/*
 * Reads, writes and deletes work operation rows in the images table, keyed by project id or by row
 * uid.
 */
package com.evnolia.photomontage.feature_montage.data.data_source

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel

@Dao
interface OperationsDao {
    /**
     * REPLACE overwrites any row whose primary key already exists instead of failing the batch.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAllOperations(images: List<WorkOpModel>)

    /**
     * Blocking query; a project with no operations yields an empty list.
     */
    @Query("SELECT * FROM images WHERE project_id = :projectId")
    fun getOperationByProjectId(projectId: String): List<WorkOpModel>

    @Query("DELETE FROM images WHERE project_id = :projectId")
    suspend fun dropOperationsByProject(projectId: String)

    @Query("DELETE FROM images WHERE uid = :uid")
    suspend fun dropOperations(uid: Int)
}
