/*
 * Stores projects and exposes them either as a live stream ordered by creation time or as single
 * rows looked up by pid.
 */
package com.evnolia.photomontage.feature_montage.data.data_source

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.evnolia.photomontage.feature_montage.domain.models.ProjectModel

import kotlinx.coroutines.flow.Flow

@Dao
interface ProjectDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAllProjects(images: List<ProjectModel>)

    /**
     * Room re-emits this Flow whenever the projects table changes, so collectors see inserts and
     * deletions without querying again.
     */
    @Query("SELECT * FROM `projects` ORDER BY `projects`.`created_at` ASC")
    fun getAllProjects(): Flow<List<ProjectModel>>

    /**
     * Removes only the project row; its operations and snapshots are dropped by their own DAOs.
     */
    @Query("DELETE FROM `projects` WHERE `projects`.`pid` = :projectId")
    suspend fun dropProjectById(projectId: String)

    @Query("SELECT * FROM `projects` WHERE `projects`.`pid` = :projectId")
    fun getByProjectId(projectId: String): ProjectModel
}
