/*
 * Implements the domain repository by forwarding each call straight to the combined Room DAO, with
 * no caching or mapping in between. Projects, their operations and their snapshots live in
 * separate tables, so fully removing a project means calling deleteProject,
 * removeProjectOperations and deleteSnapshotForProject; nothing here chains them.
 */
package com.evnolia.photomontage.feature_montage.data.repository

import com.evnolia.photomontage.feature_montage.data.data_source.MontageDao
import com.evnolia.photomontage.feature_montage.domain.models.ProjectModel
import com.evnolia.photomontage.feature_montage.domain.models.SnapshotModel
import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel
import com.evnolia.photomontage.feature_montage.domain.repository.MontageRepository

import kotlinx.coroutines.flow.Flow

class MontageRepositoryImpl(
    private val dao: MontageDao
): MontageRepository {

    override fun getOperationsByProject(id: String): List<WorkOpModel> {
        return dao.getOperationByProjectId(id)
    }

    override suspend fun insertOperations(assets: List<WorkOpModel>) {
        dao.insertAllOperations(assets)
    }

    override suspend fun removeProjectOperations(projectId: String) {
        dao.dropOperationsByProject(projectId)
    }

    override suspend fun removeOperation(id: Int) {
        dao.dropOperations(id)
    }

    /**
     * Returns Room's live Flow unchanged, so changes to projects reach collectors directly.
     */
    override fun getAllProject(): Flow<List<ProjectModel>> {
        return dao.getAllProjects()
    }

    override fun getProject(id: String): ProjectModel {
        return dao.getByProjectId(id)
    }

    /**
     * Wraps the single project in a list to reuse the batch insert, which replaces any existing
     * row with the same key.
     */
    override suspend fun insertProject(project: ProjectModel) {
        dao.insertAllProjects(listOf(project))
    }

    override suspend fun deleteProject(id: String) {
        dao.dropProjectById(id)
    }

    /**
     * Being suspend does not move work off the calling thread: the DAO query is blocking, so the
     * caller chooses the dispatcher.
     */
    override suspend fun getAllSnapshots(projectId: String): List<SnapshotModel> {
        return dao.getAllSnapshots(projectId)
    }

    override suspend fun getSnapshotById(snapId: String): SnapshotModel {
        return dao.getSnapshotById(snapId)
    }

    override suspend fun insertAllSnapshots(list: List<SnapshotModel>) {
        dao.insertAllSnapshots(list)
    }

    override suspend fun deleteSnapshot(snapshotId: String) {
        dao.dropSnapshotById(snapshotId)
    }

    override suspend fun deleteSnapshotForProject(projectId: String) {
        dao.dropSnapshotByProjectId(projectId)
    }
}
