/*
 * Wires the montage data layer into Hilt's application-wide graph as a chain: the Application
 * yields one Room database, its combined DAO backs one repository, and that repository is shared
 * by every use case in the MontageUseCases bundle. Each provider is scoped with @Singleton, so
 * Hilt builds each object once per process, and the chain is resolved when something first injects
 * MontageUseCases, the repository or the database.
 */
package com.evnolia.photomontage.di

import android.app.Application

import androidx.room.Room

import com.evnolia.photomontage.feature_montage.data.data_source.MontageDatabase
import com.evnolia.photomontage.feature_montage.data.repository.MontageRepositoryImpl
import com.evnolia.photomontage.feature_montage.domain.repository.MontageRepository
import com.evnolia.photomontage.feature_montage.domain.use_cases.AddMontageUseCase
import com.evnolia.photomontage.feature_montage.domain.use_cases.DeleteMontageUseCase
import com.evnolia.photomontage.feature_montage.domain.use_cases.DeleteSnapshotUseCase
import com.evnolia.photomontage.feature_montage.domain.use_cases.GetMontageUseCase
import com.evnolia.photomontage.feature_montage.domain.use_cases.GetMontagesForProject
import com.evnolia.photomontage.feature_montage.domain.use_cases.InsertProjectUseCase
import com.evnolia.photomontage.feature_montage.domain.use_cases.InsertSnapshotUseCase
import com.evnolia.photomontage.feature_montage.domain.use_cases.MontageUseCases
import com.evnolia.photomontage.feature_montage.domain.use_cases.ReadMontagesUseCase
import com.evnolia.photomontage.feature_montage.domain.use_cases.ReadSnapshotByIdUseCase
import com.evnolia.photomontage.feature_montage.domain.use_cases.ReadSnapshotsUseCase

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

/**
 * Installed in SingletonComponent, so these bindings live as long as the application and can be
 * injected from every Hilt component.
 */
@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    @Provides
    @Singleton
    fun provideMontageDatabase(application: Application): MontageDatabase{
        // No allowMainThreadQueries call is added, so Room rejects main-thread calls to the DAO
        // queries declared without suspend or Flow.
        return Room.databaseBuilder(
            application,
            MontageDatabase::class.java,
            MontageDatabase.DATABASE_NAME
        ).build()
    }

    @Provides
    @Singleton
    fun provideMontageRepository(db: MontageDatabase): MontageRepository{
        // The repository receives only the single DAO that merges operations, projects and
        // snapshots.
        return MontageRepositoryImpl(db.montageDao)
    }

    @Provides
    @Singleton
    fun provideMontageUseCases(repository: MontageRepository): MontageUseCases {
        // All ten use cases share the same repository instance; adding a use case means adding a
        // field to MontageUseCases and a matching argument here.
        return MontageUseCases(
            readMontagesUseCase = ReadMontagesUseCase(repository),
            deleteMontageUseCase = DeleteMontageUseCase(repository),
            addMontageUseCases = AddMontageUseCase(repository),
            getMontageUseCase = GetMontageUseCase(repository),
            insertProject = InsertProjectUseCase(repository),
            getMontagesForProject = GetMontagesForProject(repository),
            readSnapshotsUseCase = ReadSnapshotsUseCase(repository),
            readSnapshotById = ReadSnapshotByIdUseCase(repository),
            insertSnapshot = InsertSnapshotUseCase(repository),
            deleteSnapshot = DeleteSnapshotUseCase(repository)
        )
    }
}
