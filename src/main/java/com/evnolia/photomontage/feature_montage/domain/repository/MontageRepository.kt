/*
 * Declares the storage calls the use cases rely on for projects, their work operations and
 * snapshots. Projects are observed as a Flow of lists; the other calls are one-shot, and most of
 * them suspend.
 */
package com.evnolia.photomontage.feature_montage.domain.repository

import com.evnolia.photomontage.feature_montage.domain.models.ProjectModel
import com.evnolia.photomontage.feature_montage.domain.models.SnapshotModel
import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel
import kotlinx.coroutines.flow.Flow

interface MontageRepository {
    fun getAllProject(): Flow<List<ProjectModel>>

    suspend fun insertProject(project: ProjectModel)

    suspend fun getAllSnapshots(projectId: String): List<SnapshotModel>

    /**
     * The delete use cases call this with both project uids and snapshot uids, so operations are
     * stored under an owner id of either kind.
     */
    fun getOperationsByProject(id: String): List<WorkOpModel>

    fun getProject(id: String): ProjectModel?

    suspend fun insertOperations(assets: List<WorkOpModel>)

    suspend fun removeOperation(id: Int)

    suspend fun removeProjectOperations(projectId: String)

    suspend fun insertAllSnapshots(list: List<SnapshotModel>)

    suspend fun deleteProject(id: String)

    suspend fun getSnapshotById(snapId: String): SnapshotModel

    suspend fun deleteSnapshotForProject(projectId: String)

    suspend fun deleteSnapshot(snapshotId: String)
}
