/*
 * Builds the montage editor's starting state from the route string in basePathUri, either by
 * reloading a saved project or by starting from one picked image. First it resolves a new image
 * file; if it cannot, load returns without touching the model. The "project:" branch reads
 * montages and snapshots through the use case, puts them into the editing state, reads the project
 * on the IO dispatcher and rolls history back to the last saved snapshot. The other branch writes
 * a thumbnail on IO, builds a single base-bitmap operation, computes dominant colors and saves a
 * first snapshot. Both branches refresh the sticker, shader and font assets, may open a feature
 * screen named after the last "?", and end by resetting the first two UI-state flags.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen

import android.app.Application
import android.net.Uri
import androidx.compose.runtime.mutableStateListOf
import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.models.MontageStep
import com.evnolia.photomontage.feature_montage.presentation.main_screen.views.TopFeature
import com.evnolia.photomontage.feature_montage.utility.ImageUtility
import com.evnolia.photomontage.feature_montage.utility.LogUtility
import com.evnolia.photomontage.feature_montage.utility.StorageUtils
import com.evnolia.photomontage.feature_montage.utility.getFile
import com.evnolia.photomontage.feature_montage.utility.updatingGraphicsBitmap
import kotlin.io.copyTo
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal class CreateMontageLoader(
    private val application: Application,
    private val basePathUri: String,
    private val model: CreateMontageViewModel
) {

    /**
     * The scope is only passed to LogUtility; model updates run in the caller's coroutine, and
     * only the two withContext blocks move to the IO dispatcher.
     */
    suspend fun load (scope: CoroutineScope) {

        // A null path returns at once, and a null file from getFile hits the trailing ?: return,
        // so in both cases the final updateState never runs.
        val defaultDirectoryPath = StorageUtils.getNewImageUri(application.applicationContext).path ?: return
        defaultDirectoryPath.getFile()?.let { srcFile ->

            val context = application
            val editingProjectId = basePathUri
            val model = model

            val newStickers = StorageUtils.getStickers(context)
            val newShaders = StorageUtils.getShaders(context)
            val newFonts = StorageUtils.getFonts(context)

            // The same string may also end with "?featureSelected..." in either branch; this strips
            // that param at the end of path, and the feature it names is handled after the branch.
            val decorTypeString = if (editingProjectId.contains("featureSelected")) editingProjectId.substring(0, editingProjectId.lastIndexOf("?")) else editingProjectId
            if (editingProjectId.contains("project:")) {

                val projectId = decorTypeString.replace("project:", "")
                val montages = model.montagesUseCase.getMontagesForProject(projectId)
                montages.forEach { it.updatingGraphicsBitmap() }

                val snapshots = model.montagesUseCase.readSnapshotsUseCase(projectId)
                // Each snapshot's operations come from the montages stored under that snapshot's
                // own uid, not under the project id.
                snapshots.forEach { it.initSnapshotOps( model.montagesUseCase.getMontagesForProject(it.uid)) }
                model.initialEditingProjectSnapshots.addAll( snapshots )
                // The copies kept in initialEditingProjectSnapshots have their operation bitmaps
                // cleared, while the snapshot objects passed to addSnapshot below are the same
                // instances.
                model.initialEditingProjectSnapshots.forEach { it.snapOps.forEach { snap -> snap.clearBitmap() } }

                // The live operations are a fresh snapshot-state list holding the project's
                // montages, replacing whatever operations the current editing state had.
                val newState = model.editingState.value.copy( operations = mutableStateListOf<WorkOpModel>().apply { addAll(montages) } )
                newState.addSnapshot( snapshots, true )
                model.updateStickerState(newState)
                model.updateAssetState(model.assetsInnerState.value.copy(newStickers, newShaders, newFonts))

                withContext(Dispatchers.IO) {
                    readProjectAction( viewModel = model, montageId = projectId )
                }
                delay(300)
                // last() needs savedSnapshots to be non-empty at this point; the rollback targets
                // the newest saved snapshot.
                model.rollbackHistoryTo( snapshotId = model.editingState.value.savedSnapshots.last().uid )
                delay(100)

            } else {

                // Every '|' in the path is turned into '%' before it is parsed as a Uri.
                val decodedPath = decorTypeString.replace('|', '%')
                val baseImageUri = Uri.parse(decodedPath)

                // saveMontageThumbnailAction must set element, or the !! reads below throw.
                val baseImageUriData = Ref.ObjectRef<Pair<Uri, Float>>()
                withContext(Dispatchers.IO) {
                    saveMontageThumbnailAction(
                        application = application,
                        imageUri = baseImageUri,
                        baseThumbFile = srcFile,
                        baseThumb = baseImageUriData
                    )
                }

                val newState = model.editingState.value
                val newOps = mutableStateListOf<WorkOpModel>()
                newOps.apply {
                    val baseBitmap = ImageUtility.loadBaseBitmap(srcFile.path)
                    // The base operation takes the bitmap loaded from srcFile and its file Uri,
                    // plus the Uri and Float that the thumbnail step stored in baseImageUriData.
                    add(WorkOpModel.fromBaseBitmapOperation(baseBitmap, Uri.fromFile(srcFile), baseImageUriData.element!!.first, baseImageUriData.element!!.second))
                }
                model.updateStickerState( newState.copy(operations = newOps) )

                delay(400)

                // Dominant colors are computed only after the base operation is in the editing
                // state.
                model.initDominantColors()

                val snapshotUri = StorageUtils.getSnapshotTmpImageUri(context.applicationContext)
                // srcFile overwrites any existing temp snapshot file, and that copy is what
                // saveSnapshot records as the first history entry.
                srcFile.copyTo(snapshotUri.path!!.getFile()!!, true)
                model.saveSnapshot(context.applicationContext, snapshotUri)

                // sync features installed
                model.updateAssetState(model.assetsInnerState.value.copy(newStickers, newShaders, newFonts))
            }

            //region home feature screen
            // if contains a decoratorType is to automatic start to ui requested
            if (editingProjectId.contains("featureSelected")) {
                val decoratorString =
                    editingProjectId.substring(editingProjectId.lastIndexOf("?") + 1)
                // The first 16 characters of the text after the last '?' are skipped; the rest is
                // compared with TopFeature names, ignoring case, and no match means no screen
                // opens.
                val scKey = decoratorString.substring(16)
                LogUtility.log(scope, "Found feature -> $scKey")

                // searching for auto start screen
                val topFeature = TopFeature.values().firstOrNull { it.name.uppercase() == scKey.uppercase() }

                topFeature?.let {
                    LogUtility.log(scope, "Starting screen feature -> $scKey")

                    // force to show page screen
                    val newUi = model.state.value.copy(
                        false,
                        false,
                        nextScreen = when( topFeature ) {
                            // This when is used as an expression, so every TopFeature value needs
                            // a branch; a new enum value will not compile until it is mapped to a
                            // MontageStep here.
                            TopFeature.ERASE -> MontageStep.ERASE
                            TopFeature.BOOST -> MontageStep.BOOST
                            TopFeature.DENOISE -> MontageStep.DENOISE
                            TopFeature.FILTER -> MontageStep.FILTER
                            TopFeature.DECORATION -> MontageStep.STICKER
                        }
                    );
                    model.updateState(newUi)
                }

                // This wait happens whenever featureSelected is present, even if no TopFeature
                // matched.
                delay(800)
            }
            //endregion
        } ?: return

        // updating ui, show image created
        model.updateState(model.state.value.copy(false, false))
    }
}
