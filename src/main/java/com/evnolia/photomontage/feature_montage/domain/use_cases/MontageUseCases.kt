/*
 * Bundles the montage, project and snapshot use cases into one value so callers receive them
 * together; as a data class, two bundles are equal when every held use case is equal.
 */
package com.evnolia.photomontage.feature_montage.domain.use_cases

data class MontageUseCases(
    val readMontagesUseCase: ReadMontagesUseCase,
    val deleteMontageUseCase: DeleteMontageUseCase,
    val addMontageUseCases: AddMontageUseCase,
    val getMontageUseCase: GetMontageUseCase,
    val insertProject: InsertProjectUseCase,
    val getMontagesForProject: GetMontagesForProject,
    val readSnapshotsUseCase: ReadSnapshotsUseCase,
    val readSnapshotById: ReadSnapshotByIdUseCase,
    val insertSnapshot: InsertSnapshotUseCase,
    val deleteSnapshot: DeleteSnapshotUseCase
)
