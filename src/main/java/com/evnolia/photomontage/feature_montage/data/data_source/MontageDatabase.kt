/*
 * Declares the Room database over the operation, project and snapshot tables, and exposes them
 * through one combined DAO.
 */
package com.evnolia.photomontage.feature_montage.data.data_source

import androidx.room.Database
import androidx.room.RoomDatabase

import com.evnolia.photomontage.feature_montage.domain.models.ProjectModel
import com.evnolia.photomontage.feature_montage.domain.models.SnapshotModel
import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel

@Database(
    entities = [WorkOpModel::class, ProjectModel::class, SnapshotModel::class],
    version = 1
)
abstract class MontageDatabase: RoomDatabase() {
    /**
     * Room generates this accessor, and AppModule passes it to the repository.
     */
    abstract val montageDao: MontageDao

    companion object{
        /**
         * File name Room uses when AppModule builds the database.
         */
        const val DATABASE_NAME = "montages_db"
    }
}
