/*
 * Merges the three table DAOs into one interface that Room implements.
 */
package com.evnolia.photomontage.feature_montage.data.data_source

import androidx.room.Dao

@Dao
interface MontageDao: OperationsDao, ProjectDao, SnapshotDao
