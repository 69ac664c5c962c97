/*
 * Holds the state of the montage-building screen in three Compose-observable values (screen flags,
 * the editable overlay/operation list, assets) plus a cropping state, and most edits follow one
 * pattern: take the current value (often a copy), mutate it, and write it back through updateState
 * or updateStickerState. Image-producing actions (adding images, subjects, selections, cut images,
 * duplicates) run on IO coroutines: they store the source bitmap, produce two derived versions in
 * parallel, then append an overlay built from those results. Saving a project is one suspend
 * sequence: insert the project, clear old snapshot records, move thumbnails, persist every
 * snapshot with its operations, delete files left over from the snapshots present at start, insert
 * montages, and report progress through loadingPercentage. Several flows only raise flags
 * (savingFinalImage, savingForExtraEdits, savingDrafts, savingForCropEdits) for an observer to act
 * on, and viewIsSavingSomething clears them again.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.PointF
import android.net.Uri
import android.util.Size
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.unit.Density
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.evnolia.photomontage.feature_montage.domain.models.FilterModel
import com.evnolia.photomontage.feature_montage.domain.models.ProjectModel
import com.evnolia.photomontage.feature_montage.domain.models.SnapshotModel
import com.evnolia.photomontage.feature_montage.domain.models.UserSettings
import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel
import com.evnolia.photomontage.feature_montage.domain.use_cases.MontageUseCases
import com.evnolia.photomontage.feature_montage.presentation.MainActivity
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.models.MontageStep
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.models.MontageSubStep
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.StickerViewUiConfig
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.state.CreateMontageAssetState
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.state.CreateMontageEditState
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.state.CreateMontageState
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.state.CroppingState
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.state.SavingEditsOnBase
import com.evnolia.photomontage.feature_montage.utility.getFile
import com.evnolia.photomontage.feature_montage.utility.getUri
import com.evnolia.photomontage.feature_montage.utility.ImageUtility
import com.evnolia.photomontage.feature_montage.utility.LogUtility
import com.evnolia.photomontage.feature_montage.utility.OpencvUtility
import com.evnolia.photomontage.feature_montage.utility.StorageUtils
import com.google.mlkit.vision.segmentation.subject.Subject
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.Date
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Created by Hilt; savedStateHandle supplies the "imgUri" argument read once in init, and
 * montagesUseCase is the only path to the database used here.
 */
@HiltViewModel
class CreateMontageViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    application: Application,
    internal val montagesUseCase: MontageUseCases,
) : AndroidViewModel(application) {

    /**
     * Private writable holder behind the read-only state property, so outside code can change
     * screen state only through this class's methods.
     */
    private val innerState = mutableStateOf(CreateMontageState())
    val state: State<CreateMontageState> = innerState

    private val editingInnerState = mutableStateOf(CreateMontageEditState())
    val editingState: State<CreateMontageEditState> = editingInnerState

    /**
     * Internal rather than private, so other code in this module can write it directly;
     * updateAssetState is the logged way to replace it.
     */
    internal val assetsInnerState = mutableStateOf(CreateMontageAssetState())
    val assetsState: State<CreateMontageAssetState> = assetsInnerState

    /**
     * Public and writable; showingCroppingDimens and useAiForCrop replace it with modified copies.
     */
    val croppingState = mutableStateOf(CroppingState())

    /**
     * Stays 0x0 until initScreenSize runs.
     */
    private var screenSize: Size = Size(0, 0)
    /**
     * Holds defaults until the DataStore read started in initScreenSize completes; saveSnapshot
     * reads maxSnapLimit from here, so snapshots taken before that read see the default.
     */
    private var initSettings: UserSettings = UserSettings()

    /**
     * Snapshots present when editing began; saveProject compares them with the snapshots it has
     * just persisted to delete thumbnails and resources no longer referenced.
     */
    internal var initialEditingProjectSnapshots = ArrayList<SnapshotModel>()

    /**
     * Slot for the newest filter job while an older one is still running; see
     * updateGraphicsForOverlay.
     */
    private var updatingFilterJob: Job? = null
    private var oldUpdatingFilterJob: Job? = null

    /**
     * Serializes editing-state writes made with usingMutex = true; mutexBaseState does the same
     * for screen-state writes.
     */
    private val mutex = Mutex()
    private val mutexBaseState = Mutex()

    /**
     * Replaced only through updateBaseViewConfig.
     */
    var baseViewConfig: StickerViewUiConfig = StickerViewUiConfig()
        private set

    init {
        // Loading only starts when the navigation argument is present; without it the screen
        // begins with a default state.
        val uriString = savedStateHandle.get<String>("imgUri")
        uriString?.let {
            // loading is set synchronously, before the coroutine starts, so the first frame
            // already shows the loading state.
            updateState(state.value.copy(loading = true))
            // A standalone IO scope, not viewModelScope, so this load is not cancelled when the
            // ViewModel is cleared.
            CoroutineScope(Dispatchers.IO).launch {
                CreateMontageLoader(application, it, this@CreateMontageViewModel).load(this)
            }
        }
    }

    /**
     * Stores the screen size derived from the configuration and starts an asynchronous read of
     * user settings; callers get control back before initSettings is updated.
     */
    fun initScreenSize(activity: MainActivity, configuration: Configuration, localDensity: Density) {
        with(Size(
            with(localDensity) { configuration.screenWidthDp.toDp().toPx().toInt() },
            with(localDensity) { configuration.screenHeightDp.toDp().toPx().toInt() }
        )) {
            screenSize = this
        }

        CoroutineScope(Dispatchers.IO).launch {
            // Takes only the first emitted settings value; later DataStore changes do not update
            // initSettings.
            initSettings = activity.dataStore().data.first()
        }
    }
    
    fun isLoading() = state.value.loading

    /**
     * Performs no saving itself: it raises loading and savingForExtraEdits, and
     * viewIsSavingSomething resets the flag later.
     */
    fun finalizeExtraEdits() {
        viewModelScope.launch {
            updateState(state.value.copy(
                loading = true,
                savingForExtraEdits = true,
            ))
        }
    }

    /**
     * Adds the new base to a copy of the editing state, publishes it, then hides loading and
     * resets the progress to -1 through notifyProjectSaved.
     */
    fun insertNewBaseImage(bitmap: Bitmap, uri: Uri, thumbUri: Uri, thumbRenderingScale: Float, isDraft: Boolean = false,
                           removingDrawings: Boolean = false) {
        val newEditing = editingState.value.copy()
        newEditing.addNewBaseImage(bitmap, uri, thumbUri, thumbRenderingScale, isDraft, removingDrawings = removingDrawings)
        updateStickerState(newEditing)
        notifyProjectSaved()
    }

    /**
     * Clears every saving flag but leaves loading untouched, so whoever calls this must also end
     * loading when its work is done.
     */
    fun viewIsSavingSomething() {
        updateState(state.value.copy(
            savingFinalImage = false,
            savingForExtraEdits = false,
            savingDrafts = false,
            savingForCropEdits = SavingEditsOnBase.NONE
        ))
    }
    
    fun setNavigationStep(item: MontageStep) {
        updateState(state.value.copy(
            step = item
        ))

        // Compares by enum name: any real step stores the current operations as a backup so
        // restoreOldOperations can revert them, while returning to NONE drops that backup.
        if(item.name != "NONE") {
            setupBackupOperations()
        } else {
            // Mutates the current editing object in place and writes the same instance back,
            // unlike most edits here, which work on a copy.
            editingState.value.apply {
                discardBackupOperations()
                updateStickerState(this)
            }
        }
    }

    /**
     * Acts as a toggle: if the first new item is already, by identity, in the current sub-steps,
     * the list is cleared; otherwise it is replaced. Passing the same list twice opens and then
     * closes it, and an empty list always clears.
     */
    fun setSubNavigationStep(items: List<MontageSubStep>) {
        updateState(state.value.copy(
            subSteps = if(items.isNotEmpty() && state.value.subSteps.any { it === items.first() } ) {
                emptyList()
            } else {
                items
            }
        ))
    }

    /**
     * With usingMutex the write is deferred to a coroutine and ordered with other mutex writes, so
     * the caller returns before the state changes; without it the write is immediate on the
     * calling thread.
     */
    internal fun updateState(newState: CreateMontageState, usingMutex: Boolean = false) {
        if(usingMutex) {
            viewModelScope.launch {
                mutexBaseState.withLock {
                    innerState.value = newState
                    LogUtility.log(this, "New montage state -> $newState")
                }
            }
        } else {
            innerState.value = newState
            LogUtility.log(this, "New montage state -> $newState")
        }
    }

    /**
     * Same two paths as updateState, guarded by its own mutex, so editing-state writes and
     * screen-state writes never wait on each other.
     */
    internal fun updateStickerState(newState: CreateMontageEditState, usingMutex: Boolean = false) {
        if(usingMutex) {
            viewModelScope.launch {
                mutex.withLock {
                    editingInnerState.value = newState
                    LogUtility.log(this, "New montage STICKER state -> $newState")
                }
            }
        } else {
            editingInnerState.value = newState
            LogUtility.log(this, "New montage STICKER state -> $newState")
        }
    }

    internal fun updateAssetState(newState: CreateMontageAssetState) {
        assetsInnerState.value = newState
        LogUtility.log(this, "New montage ASSETS state -> $newState")
    }

    fun discardDrafts() {
        editingState.value.copy().apply {
            removeDrafts()
            updateStickerState(this)
        }
    }

    /**
     * Sequence on the main dispatcher: show loading, wait 300 ms, apply drafts on a copy, wait 300
     * ms, then raise savingDrafts. loading is not cleared here.
     */
    fun finalizeDrafts() {
        viewModelScope.launch {
            updateState(state.value.copy(
                loading = true
            ))

            delay(300)

            editingState.value.copy().apply {
                finalizeDrafts()
                updateStickerState(this)
            }

            delay(300)

            updateState(state.value.copy(
                savingDrafts = true,
            ))
        }
    }

    fun undoLastOverlay() {
        editingState.value.copy().apply {
            undoLastOverlay()
            updateStickerState(this)
        }
    }

    /**
     * Writes directly instead of through updateStickerState, but logs in the same format.
     */
    fun toggleOriginal(showingOriginal: Boolean) {
        editingInnerState.value = editingInnerState.value.copy(
            showingOriginal = showingOriginal
        )
        LogUtility.log(this, "New montage STICKER state -> ${editingInnerState.value}")
    }

    fun addSticker(path: String, context: Context) {
        LogUtility.log(this, path)
        viewModelScope.launch {
            addStickerSuspend(path, context)
        }
    }

    /**
     * Replaces every operation whose timestamp has the same millisecond value as
     * updatingOperation, then flips refreshOperationsView so the new state differs from the old
     * one even though the list is the same mutated instance. If the flag was false, the copy
     * carries true, and the next call sets it back to false.
     */
    fun updateCurrentState(updatingOperation: WorkOpModel) {
        viewModelScope.launch {
            val current = editingState.value
            val needsRecompose = !editingState.value.refreshOperationsView
            val operations = editingState.value.operations
            // replaceAll changes the list held by the current state in place, before the new state
            // is published.
            operations.replaceAll { op ->
                if(op.timestamp.time != updatingOperation.timestamp.time) op else updatingOperation
            }
            updateStickerState(current.copy(
                operations = operations,
                refreshOperationsView = needsRecompose
            ))
        }
    }

    /**
     * Starts the filter job at once, then decides which slot tracks it. Trace: job A with both
     * slots empty goes into oldUpdatingFilterJob; job B while A still runs goes into
     * updatingFilterJob; job C cancels B and takes its place. The first running job finishes while
     * newer requests replace one another.
     */
    fun updateGraphicsForOverlay(overlay: WorkOpModel, bitmap: Bitmap?) {
        CoroutineScope(Dispatchers.IO).launch {
            val filtersJob = CoroutineScope(Dispatchers.IO).launch {
                updateGraphicsForOverlayJob(overlay, bitmap, this@CreateMontageViewModel)
            }

            // cancel is null-safe, so when the slot is empty this line does nothing.
            if(updatingFilterJob?.isActive == true || updatingFilterJob == null) {
                updatingFilterJob?.cancel()
            }

            if(oldUpdatingFilterJob?.isActive == false || oldUpdatingFilterJob == null) {
                oldUpdatingFilterJob = filtersJob
            } else {
                updatingFilterJob = filtersJob
            }
        }
    }

    /**
     * Sets savingFinalImage to true for about 100 ms and then to false, while loading stays true;
     * observers see only this short true window.
     */
    fun requestSavingProject() {
        LogUtility.log(this, "Requesting saving project...")
        viewModelScope.launch {
            updateState(state.value.copy(loading = true, savingFinalImage = true))
            delay(100)
            updateState(state.value.copy(
                savingFinalImage = false
            ))
        }
    }

    /**
     * Hides loading and resets loadingPercentage to -1, because showLoading is called without a
     * progress value.
     */
    fun notifyProjectSaved() {
        showLoading(false)
    }

    /**
     * May be null; saveProject then skips setting the size and still passes null to insertProject.
     */
    internal var defaultProject: ProjectModel? = null

    suspend fun saveProject(
        context: Context, originalUri: Uri,
        bitmap: Bitmap,
        onDone: (ProjectModel?) -> Unit
    ) {
        // The project is stored with the final bitmap's dimensions.
        defaultProject?.width = bitmap.width
        defaultProject?.height = bitmap.height

        // Saving project in database
        val projectId = montagesUseCase.insertProject(defaultProject, bitmap)
        // Progress starts at 5 once the project row exists.
        updateState(state.value.copy(savingFinalImage = false, loadingPercentage = 5))

        val baseOps = editingState.value.operations.size
        val baseLoading = 60/baseOps

        // Get montages for project to delete
        val montagesToPost = editingState.value.savedSnapshots.flatMap { it.snapOps }

        // Deleting aka updating project and montages
        montagesUseCase.deleteSnapshot(projectId)
        // deleteOnlyOpsDbRecords = true removes only database records for these operations, before
        // addMontageUseCases inserts the same list again.
        montagesUseCase.deleteMontageUseCase(targetOperations = montagesToPost, deleteOnlyOpsDbRecords = true)

        // Integer division. With 4 snapshots, each one saved adds 7 points, so progress goes 5,
        // 12, 19, 26, 33. With no saved snapshots no step is applied.
        val baseLoadingSnap = 30/editingState.value.savedSnapshots.size.coerceAtLeast(1)

        // Saving project thumb
        StorageUtils.moveProjectThumbToFiles(context, originalUri, projectId)

        // Saving snapshots
        val savingDbSnapshotIds = mutableListOf<String>()
        // Each snapshot gets an id from the current time in milliseconds, and the ids are kept in
        // order so they can be read back below.
        editingState.value.apply {
            savedSnapshots.forEach {
                savingDbSnapshotIds.add(Date().time.toString())
                val snapshotUri = it.snapshotThumbPath.getUri()
                saveSnapshot(
                    context,
                    snapshotUri,
                    projectId,
                    savingDbSnapshotIds.last(),
                    it.snapOps,
                )

                // update ui
                delay(10)
                // Progress is capped at 85 here; with one snapshot the step is 30, so progress
                // goes from 5 to 35.
                showLoading(true, (state.value.loadingPercentage + baseLoadingSnap).coerceAtMost(85))
            }
        }


        // Delete old mini images for snapshot saved in init screen -> (situation when user discarded existing snapshot)
        LogUtility.log(this, "InitEdits -> ${initialEditingProjectSnapshots.flatMap { it.snapOps }}")
        // Operations of the snapshots present at start, checked against the montages now stored
        // for each newly saved snapshot.
        val initOps = initialEditingProjectSnapshots.flatMap { it.snapOps }
        val initTmpSnapshots = mutableListOf<SnapshotModel>()

        // The check runs once per saved snapshot, so an initial operation whose originalUri is
        // missing from that snapshot's montages has deleteResourcesIfNeeded called on it, possibly
        // more than once.
        savingDbSnapshotIds.forEach { snapshotId ->
            LogUtility.log(this, "Checking ops for $snapshotId")
            montagesUseCase.readSnapshotById(snapshotId)?.let {
                    snapshotModel ->
                montagesUseCase.getMontagesForProject(snapshotModel.uid).let { creations ->
                    initOps.forEach {
                        if(!creations.any { m -> m.originalUri == it.originalUri }) {
                            it.deleteResourcesIfNeeded()
                        }
                    }
                }
                // Only snapshots that could be read back from the database are collected for the
                // thumbnail check below.
                initTmpSnapshots.add(snapshotModel)
            }
        }

        // Thumbnail files from the initial snapshots whose path does not match any read-back
        // snapshot are deleted from disk.
        initialEditingProjectSnapshots.forEach {
            if(!initTmpSnapshots.any { s -> s.snapshotThumbPath == it.snapshotThumbPath }) {
                it.snapshotThumbPath.getFile().delete()
            }
        }

        // Saving montages
        montagesUseCase.addMontageUseCases(montagesToPost)

        // done
        val project = montagesUseCase.getMontageUseCase(projectId)
        // Progress stops at 99 and the reloaded project is stored in the state.
        updateState(state.value.copy(loadingPercentage = 99, project = project))

        // onDone always runs on the main dispatcher, whatever dispatcher called saveProject.
        withContext(Dispatchers.Main) {
            notifySaveProjectDone(onDone, project)
        }
    }

    /**
     * Assigns projectId to each operation (saveSnapshot passes the snapshot id), writes files on
     * IO only for operations that need a bitmap, and adds loadingStep to the progress after each
     * file unless it is -1; saveSnapshot uses the default -1, so no progress is reported from
     * there.
     */
    private suspend fun saveOpModels(context: Context, operations: List<WorkOpModel>, projectId: String, loadingStep: Int = -1) {
        operations.forEach { op ->
            LogUtility.log(this, "Saving model -> $op")
            op.projectId = projectId
            if (op.shouldHaveBitmap()) {
                withContext(Dispatchers.IO) {
                    saveOpModelFiles(context, op)
                }
                delay(10)
                if(loadingStep != -1) {
                    showLoading(true, state.value.loadingPercentage+loadingStep)
                }
            }
        }
    }

    /**
     * Has two modes: an empty savingInDbProjectId adds a temporary snapshot to the editing state
     * only, while any other value persists a snapshot under that project id.
     */
    suspend fun saveSnapshot(
        context: Context,
        originalUri: Uri,
        savingInDbProjectId: String = "",
        savingSnapshotId: String? = null,
        targetSnapOperations: List<WorkOpModel> = emptyList(),
    ) {
        if(savingInDbProjectId == "") {
            // originalUri must have a path; the !! throws otherwise.
            val snapshotModel = SnapshotModel.forTmpSnapshot(originalUri.path!!).apply {
                initSnapshotOps(
                    editingState.value.getOperationsForSnapshot()
                )
            }
            LogUtility.log(this, "Saving snapshot -> $snapshotModel")

            editingState.value.copy().apply {
                addSnapshot(listOf(snapshotModel))

                // When the count exceeds maxSnapLimit, middle snapshots are marked from the oldest
                // until the limit is reached, and the first and last are always kept. With a limit
                // of 3 and five snapshots, indexes 1 and 2 are marked, leaving 0, 3 and 4.
                initSettings.maxSnapLimit?.let { maxNum ->
                    if(savedSnapshots.size > maxNum) {
                        val toBeRemoved = mutableListOf<SnapshotModel>()
                        savedSnapshots.forEachIndexed { index, model ->
                            if(index != 0 && index != savedSnapshots.size-1 && savedSnapshots.size-toBeRemoved.size > initSettings.maxSnapLimit!!) {
                                toBeRemoved.add(model)
                            }
                        }

                        removeSnapshots(toBeRemoved)
                        toBeRemoved.forEach {
                            // Each trimmed snapshot is deleted with an empty project id and the
                            // remaining list.
                            montagesUseCase.deleteSnapshot("", it, this.savedSnapshots)
                        }
                    }
                }

                updateStickerState(this)
                // Ends any loading shown while the snapshot was being taken.
                updateState(state.value.copy(
                    loading = false
                ))
            }
        } else {
            // In persist mode, with no snapshot id nothing is saved and no error is raised.
            if(savingSnapshotId == null) return

            val savedImage = StorageUtils.moveSnapshotThumbToFiles(
                context,
                originalUri,
                savingSnapshotId,
                savingInDbProjectId
            )

            montagesUseCase.insertSnapshot(savingInDbProjectId, savingSnapshotId, savedImage)

            // Snapshot copies of the operations are made first, so setting projectId in
            // saveOpModels changes those copies and not the objects passed in.
            val ops = targetSnapOperations.map { it.getForSnapshot() }

            saveOpModels(context, ops, savingSnapshotId)

            montagesUseCase.addMontageUseCases(ops)
        }
    }

    /**
     * Reads the current editing state on every access; it is not cached.
     */
    val baseOverlay get() = editingState.value.getBaseImage()

    val savedProject get() = state.value.project

    /**
     * Flips the base operation in place, then updateCurrentState swaps it back in by timestamp and
     * toggles the refresh flag so the change is shown.
     */
    fun flipBaseImage(horizontal: Boolean = false) {
        editingState.value.getBaseImage().run {
            this.adjustProps.toggleFlip(horizontal)
            updateCurrentState(this)
        }
    }

    fun deleteSelectedOverlay() {
        editingState.value.copy().apply {
            deleteSelected()
            updateStickerState(this)
        }
    }

    fun deleteOverlay(overlay: WorkOpModel?) {
        editingState.value.copy().apply {
            delete(overlay)
            updateStickerState(this)
        }
    }

    fun resetSelectedOverlay() {
        editingState.value.copy().apply {
            resetSelected()
            updateStickerState(this)
        }
    }

    /**
     * shouldToggle takes precedence, and showing is then ignored.
     */
    fun showHistory(showing: Boolean = true, shouldToggle: Boolean = false) {
        if(shouldToggle) {
            updateStickerState(editingState.value.copy(
                showingUndoHistory = !editingState.value.showingUndoHistory
            ))
        } else {
            updateStickerState(editingState.value.copy(
                showingUndoHistory = showing
            ))
        }
    }

    fun isShowingHistory() = editingState.value.showingUndoHistory

    /**
     * Runs on an IO scope: restore the snapshot on a copy, close the history, wait 200 ms,
     * recompute dominant colors from the restored base thumbnail, then hide loading.
     */
    fun rollbackHistoryTo(snapshotId: String) {
        CoroutineScope(Dispatchers.IO).launch {
            showLoading(true)
            LogUtility.log(this, "Before rollback to snap $snapshotId ops-> ${editingState.value.getOperationsForSnapshot()}")

            editingState.value.copy().apply {
                restoreSnapshot(snapshotId)
                updateStickerState(this)
            }
            showHistory(false)

            delay(200)

            LogUtility.log(this, "After rollback to snap $snapshotId ops-> ${editingState.value.getOperationsForSnapshot()}")
            initDominantColors()
            LogUtility.log(this, "------------")
            showLoading(false)
        }
    }

    /**
     * Called when a navigation step opens; pairs with restoreOldOperations and with the discard
     * path in setNavigationStep.
     */
    private fun setupBackupOperations() {
        editingState.value.apply {
            saveOperationsAsBackup()
            updateStickerState(this)
        }
    }

    fun restoreOldOperations() {
        editingState.value.apply {
            restoreBackupOperations()
            updateStickerState(this)
        }
    }

    /**
     * Does nothing unless a text overlay is selected; it edits the selected overlay's text in
     * place and republishes it through updateCurrentState.
     */
    fun setNewTypedText(value: String) {
        if(editingState.value.hasSelectedTextOverlay()) {
            val selectedOverlay = editingState.value.selectedOverlay
            selectedOverlay.textProps.text = value
            updateCurrentState(selectedOverlay)
        }
    }

    fun addTextOverlay() {
        editingState.value.copy().apply {
            // New text overlays start with the literal text "Text".
            addNewOverlay(WorkOpModel.fromText("Text"))
            updateStickerState(this)
        }
    }

    fun addShapeOverlay() {
        editingState.value.copy().apply {
            addNewOverlay(WorkOpModel.shape())
            updateStickerState(this)
        }
    }

    /**
     * Stores the picked image, then runs two savers in parallel. awaitAll keeps list order, so the
     * first result always comes from MontageImageSaver and the last from MontageShadowSaver,
     * whatever order they finish in.
     */
    fun addImage(imageUri: Uri, context: Context, onDone: (() -> Unit)? = null) {
        CoroutineScope(Dispatchers.IO).launch {
            showLoading(true)

            val imagePathTriple = ImageUtility.saveImageForMontage(context, imageUri, 1700, true)

            delay(10)

            // Load and save asynchronously the scaled version of image
            val results = listOf(
                async {
                    MontageImageSaver(context, imageUri, imagePathTriple).save()
                },
                async {
                    MontageShadowSaver(context, imagePathTriple).save()
                },
            ).awaitAll()

            val scaledTriple = results.first() as Triple<Uri, Float, Bitmap>
            val renderTriple = results.last() as Triple<Uri, Float, Bitmap>

            editingState.value.copy().apply {
                addNewOverlay(WorkOpModel.fromImage(
                    imagePathTriple.third,
                    scaledTriple.first,
                    imagePathTriple.first,
                    scaledTriple.second,
                    renderTriple.first
                ))
                updateStickerState(this)
            }

            showLoading(false)
            // onDone runs on the IO coroutine, not on the main thread.
            onDone?.invoke()
        }
    }

    fun addSubjectSticker(subject: Subject, viewConfig: StickerViewUiConfig, context: Context) {
        // A subject without a bitmap is ignored with no loading shown.
        if(subject.bitmap == null) return

        CoroutineScope(Dispatchers.IO).launch {
            showLoading(true)

            val subjectPathTriple = ImageUtility.saveImageForMontage(context, subject.bitmap!!, 2000)
            delay(10)

            // Load and save asynchronously the scaled version of subject
            val loadedSubject = listOf(
                async {
                    saveSelectedImage(context, subjectPathTriple)
                },
                async {
                    saveSelectedImageDelayed(context, subjectPathTriple)
                },
            ).awaitAll()

            val scaledTriple = loadedSubject.first()
            val renderTriple = loadedSubject.last()

            delay(10)

            // The shadow image is generated from the scaled subject bitmap, not from the original
            // one.
            val shadePath = ImageUtility.saveImageForMontage(context,
                ImageUtility.createBitmapShadow(scaledTriple.third),
                2000
            )

            LogUtility.log(this, "Subject scale params conf -> ${viewConfig.getScaleForSubject(subject.bitmap!!)} ;; ${viewConfig.originalSize} ${subject.bitmap!!.width}x${subject.bitmap!!.height} ;; ${((100.0F - viewConfig.scaleFromBg / viewConfig.scaleFromOriginal) / 100.0F)}")

            // The overlay starts at the subject's start coordinates taken from segmentation.
            val startCords = PointF(subject.startX.toFloat(), subject.startY.toFloat())

            editingState.value.copy().apply {
                addNewOverlay(WorkOpModel.fromSubject(
                    scaledTriple.third,
                    renderTriple.first,
                    scaledTriple.first,
                    renderTriple.second,
                    shadePath.first,
                    viewConfig.getScaleForSubject(subject.bitmap!!),
                    true,
                    startCords
                ))
                updateStickerState(this)
            }

            showLoading(false)
        }
    }

    /**
     * Like finalizeExtraEdits, this only raises loading and the chosen crop-saving mode; the
     * default is CROP.
     */
    fun finalizeCropEdits(saving: SavingEditsOnBase = SavingEditsOnBase.CROP) {
        viewModelScope.launch {
            updateState(state.value.copy(
                loading = true,
                savingForCropEdits = saving
            ))
        }
    }

    fun showingCroppingDimens(size: Size) {
        croppingState.value = (croppingState.value.copy(
            croppingDimens = size
        ))
    }

    fun hasCuttingOverlays(): Boolean {
        return editingState.value.hasRemoveCutImagesOverlays()
    }

    fun overlayCanMoveToPreviousLevel(overlay: WorkOpModel): Boolean {
        return editingState.value.overlayCanBeMovedBack(overlay)
    }

    fun overlayCanMoveToNextLevel(overlay: WorkOpModel): Boolean {
        return editingState.value.overlayCanBeMovedForward(overlay)
    }

    /**
     * Reorders in place on the current editing object.
     */
    fun moveOverlay(overlay: WorkOpModel, back: Boolean = true) {
        editingState.value.apply {
            moveOverlay(overlay, back)
            updateStickerState(this)
        }
    }

    /**
     * Text and shape overlays are duplicated synchronously; any other overlay has its image saved
     * again from originalUri on IO, which must not be null because of the !!.
     */
    fun duplicateOverlay(context: Context, overlay: WorkOpModel) {
        if(overlay.isText || overlay.isShape) {
            editingState.value.copy().apply {
                addNewOverlay(overlay.duplicate())
                updateStickerState(this)
            }
        } else {
            CoroutineScope(Dispatchers.IO).launch {
                showLoading(true)

                val duplicatedImagePathTriple = ImageUtility.saveImageForMontage(
                    context,
                    overlay.originalUri!!,
                    1700
                )

                delay(10)

                // Load and save asynchronously the scaled version of image
                val subjectScaledBitmap = (listOf(
                    async {
                        saveDuplicateOverlay(
                            context,
                            overlay,
                            duplicatedImagePathTriple
                        )
                    },
                    async {
                        duplicateOverlayResult(context, duplicatedImagePathTriple)
                    },
                )).awaitAll()

                val scaledTriple = subjectScaledBitmap.first() as Triple<Uri, Float, Bitmap>
                val renderTriple = subjectScaledBitmap.last() as Triple<Uri, Float, Bitmap>

                editingState.value.copy().apply {
                    addNewOverlay(overlay.duplicate(
                        duplicatedImagePathTriple.third,
                        duplicatedImagePathTriple.first,
                        scaledTriple.first,
                        renderTriple.first,
                    ))
                    updateStickerState(this)
                }

                showLoading(false)
            }
        }
    }

    fun removeLastDrawing() {
        editingState.value.apply {
            removeLastDrawing()
            updateStickerState(this)
        }
    }

    fun addDrawing(overlay: WorkOpModel) {
        editingState.value.apply {
            addNewDrawing(overlay)
            updateStickerState(this)
        }
    }

    fun removeDrawingsBeforeLastBase() {
        editingState.value.apply {
            removeDrawingsBeforeLastBase()
            updateStickerState(this)
        }
    }

    /**
     * After removing the draft, a short invalidation pulse is sent so the view redraws.
     */
    fun removeLastDraft() {
        editingState.value.apply {
            removeLastDraft()
            updateStickerState(this)
        }

        forceCurrentViewInvalidate()
    }

    /**
     * Sets forceInvalidate to true and then back to false 100 ms later, both times on the current
     * object, from an IO coroutine.
     */
    private fun forceCurrentViewInvalidate() {
        CoroutineScope(Dispatchers.IO).launch {
            editingState.value.apply {
                forceInvalidate(true)
                updateStickerState(this)
            }

            delay(100)

            editingState.value.apply {
                forceInvalidate(false)
                updateStickerState(this)
            }
        }
    }

    fun hasMaskWithId(id: Int): Boolean {
        return editingState.value.hasDrawingWithId(id)
    }

    /**
     * Clears any pending next screen by setting it to NONE.
     */
    fun resetNextScreenFromFeature() {
        updateState(
            state.value.copy(
            nextScreen = MontageStep.NONE))
    }

    fun toggleFilterAsFavorite(context: MainActivity, filter: FilterModel) {
        CoroutineScope(Dispatchers.IO).launch {
            toggleFilterAsFavorite(context, filter)
        }
    }

    /**
     * Returns the DataStore flow itself; every collector sees each settings update, unlike the
     * single read in initScreenSize.
     */
    fun savedFiltersState(context: MainActivity) = context.dataStore().data

    /**
     * The updateCurrentState call launches on viewModelScope, so it runs after the copy above is
     * published and works on that new state.
     */
    fun changeOverlayOnlyInteraction(overlay: WorkOpModel, interacting: Boolean) {
        editingState.value.copy().apply {
            userInteractingOnlyWith(overlay, interacting)
            updateStickerState(this)
        }

        updateCurrentState(overlay)
    }

    /**
     * Runs two saves of the image in parallel, then adds the result as a draft base marked as a
     * cut image and passes editingOverlay to function on the IO coroutine. Any exception is
     * printed and skips the state change and the callback, but loading is still hidden.
     */
    fun startCutImage(
        imageUri: Uri,
        context: Context,
        isForImageSelection: Boolean = false,
        editingOverlay: WorkOpModel? = null,
        function: (WorkOpModel?) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            showLoading(true)

            try {
                listOf(
                    async {
                        saveCutImageNow(context, imageUri, isForImageSelection)
                    },
                    async {
                        saveCutImageAfterDelay(context, imageUri, isForImageSelection)
                    }
                ).awaitAll().apply {

                    last().let {thirteen ->
                        editingState.value.copy().apply {

                            addNewBaseImage(
                                first().third,
                                first().first,
                                thirteen.first,
                                thirteen.second,
                                isDraft = true,
                                isForCutImage = true)

                            updateStickerState(this)
                        }

                        function(editingOverlay)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            showLoading(false)
        }
    }

    fun removeCuttingOverlays() {
        editingState.value.apply {
            removeCutImageOverlays()
            updateStickerState(this)
        }
    }

    /**
     * Returns the stored usage count for the given feature; ERASE and any mode other than DENOISE
     * or BOOST read eraseEdits.
     */
    suspend fun canProceedWithPremiumEdits(
        activity: MainActivity,
        premiumMode: PremiumMode = PremiumMode.ERASE,
        updateCount: Boolean = true
    ): Int {
        val settings = activity.dataStore().data.first()

        val userEdits = when(premiumMode) {
            PremiumMode.DENOISE -> settings.denoiseEdits
            PremiumMode.BOOST -> settings.autoBoostEdits
            else -> settings.eraseEdits
        }

        if(updateCount) {
            CoroutineScope(Dispatchers.IO).launch {
                // Writes userEdits + 1 computed from the earlier read.
                canProceedWithPremiumEdits(activity, premiumMode, userEdits)
            }
        }

        // Returns the count read before the increment, which runs later on IO. With 0 edits made
        // this returns 0 and stores 1.
        return userEdits
    }

    fun hasDecorations() = editingState.value.hasLevelsDecorations()

    fun changeDecorationsLevel(from: Long, to: Long) {
        editingState.value.apply {
            moveOverlayLevel(from,to)
            updateStickerState(this)
        }
    }

    /**
     * An overlay counts as the visible base when its timestamp equals the current base image's
     * timestamp.
     */
    fun overlayIsVisibleBase(it: WorkOpModel): Boolean =
        editingState.value.getBaseImage().timestamp == it.timestamp

    /**
     * Selection changes the current editing object in place; updateCurrentState then republishes
     * it.
     */
    fun selectOverlay(it: WorkOpModel, resetUserCanInteractOnly: Boolean = false) {
        editingState.value.selectOverlay(it, resetUserCanInteractOnly)
        updateCurrentState(it)
    }

    fun showingColorPicker(showing: Boolean) {
        updateState(state.value.copy(
            showingColorPicker = showing
        ))
    }

    /**
     * Computes dominant colors from the base thumbnail file. If the path is missing or loading
     * fails, the exception is printed and the colors stay unchanged.
     */
    internal fun initDominantColors() {
        try {
            updateState(state.value.copy(
                dominantColors = OpencvUtility.dominantColors(
                    ImageUtility.loadBaseBitmap(baseOverlay.thumbRenderingUri!!.path!!)
                )
            ))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun useAiForCrop() {
        croppingState.value = croppingState.value.copy(
            useAi = !croppingState.value.useAi
        )
    }

    /**
     * Repeating the current value changes nothing; a new value also turns loading on.
     */
    fun cutCurrentSelectedImage(value: Boolean) {
        if(state.value.cutSelectedImage == value) return

        updateState(state.value.copy(
            loading = true, cutSelectedImage = value))
    }

    /**
     * Same storage pipeline as addSubjectSticker, but the overlay is added as an image selection
     * with isSubject = false. When editingSelection is given, its adjustment properties are copied
     * onto the new overlay and the old selection is deleted, so the new overlay replaces it.
     */
    fun addImageSelection(bitmap: Bitmap, baseViewConfig: StickerViewUiConfig, context: Context, savingWithOutSubjectCords: PointF, editingSelection: WorkOpModel?, onDone: () -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            showLoading(true)

            val subjectPathTriple = ImageUtility.saveImageForMontage(context, bitmap, 2000, avoidSemiTransparentPixels = true)
            delay(10)

            // Load and save asynchronously the scaled version of subject
            val loadedSubject = (listOf(
                async {
                    saveSelectedImage(context, subjectPathTriple)
                },
                async {
                    saveSelectedImageDelayed(context, subjectPathTriple)
                },
            )).awaitAll()

            val scaledTriple = loadedSubject.first()
            val renderTriple = loadedSubject.last()

            delay(10)

            val shadePath = ImageUtility.saveImageForMontage(context,
                ImageUtility.createBitmapShadow(scaledTriple.third),
                2000
            )

            LogUtility.log(this, "Base Config:$baseViewConfig \n " +
                    "ImageSection scale params conf -> ${baseViewConfig.getScaleForSubject(bitmap)} ;; ${baseViewConfig.originalSize} ${bitmap.width}x${bitmap.height} ;; ${((100.0F - baseViewConfig.scaleFromBg / baseViewConfig.scaleFromOriginal) / 100.0F)}"
            )

            editingState.value.copy().apply {
                addImageSelection(WorkOpModel.fromSubject(
                    scaledTriple.third,
                    renderTriple.first,
                    scaledTriple.first,
                    renderTriple.second,
                    shadePath.first,
                    baseViewConfig.getScaleForSubject(bitmap),
                    isSubject = false,
                    savingWithOutSubjectCords
                ).apply {
                    editingSelection?.let {
                        initialAdjustProprieties(it.initAdjustProprieties)
                        setNewAdjustProprieties(it.adjustProprieties)
                    }
                })
                updateStickerState(this)
                editingSelection?.let { deleteOverlay(it) }
            }

            // onDone runs on the IO coroutine before loading is hidden.
            onDone()
            showLoading(false)
        }
    }

    /**
     * Returns the current image sections, or an empty list if reading them throws.
     */
    val displayingImageSections: List<WorkOpModel> get() {
        try {
            editingState.value.apply {
                val sections = imageSections
                LogUtility.log(this@CreateMontageViewModel, "Image sections -> $sections")
                return sections
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return emptyList()
    }

    /**
     * A null progress is stored as -1, and values above 99 are capped, so 120 becomes 99 while 40
     * stays 40.
     */
    fun showLoading(value: Boolean, progress: Int? = null) {
        val setProgress = progress ?: -1

        updateState(state.value.copy(
            loading = value,
            loadingPercentage = if(setProgress > 99) 99 else setProgress
        ))
    }

    fun updateBaseViewConfig(config: StickerViewUiConfig) {
        baseViewConfig = config
    }

    /**
     * Deselects on a copy and publishes it, so observers of editingState always see the change.
     */
    fun unselectOverlays() {
        editingState.value.copy().apply {
            deselectOverlays()
            updateStickerState(this)
        }
    }
}
