package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.repair

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.evnolia.photomontage.R
import com.evnolia.photomontage.feature_montage.presentation.MainActivity
import com.evnolia.photomontage.feature_montage.utility.ImageUtility
import com.evnolia.photomontage.feature_montage.utility.LogUtility
import com.evnolia.photomontage.feature_montage.utility.OnnxUtility
import com.evnolia.photomontage.feature_montage.utility.SegmentImageCallback
import com.evnolia.photomontage.feature_montage.utility.SegmentationState
import com.evnolia.photomontage.feature_montage.utility.StorageUtils
import com.evnolia.photomontage.feature_montage.utility.SubjectSegmentationUtility
import com.evnolia.photomontage.feature_montage.utility.ToastUtility
import com.google.mlkit.vision.segmentation.subject.SubjectSegmentationResult
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * View holding the logic and holding the repair screen state
 * @property [application] the application context
 * @property [savedStateHandle] the [SavedStateHandle] needed to construct the screen viewmodel
 * @property [state] pointer to the section state of the inpaint view
 * @property [loadingCallback] the callback to report the loading state
 * @property [segmentationState] the result of the segmentation on the underlying bitmap
 */
@HiltViewModel
class RepairViewModel @Inject constructor(
        application: Application,
        savedStateHandle: SavedStateHandle
) : AndroidViewModel(application), SegmentImageCallback {

    // ********************************************************************************
    // COMPOSE STATE PARAMETERS

    val state = mutableStateOf(RepairScreenState())

    /**
     * Method used to handle launching a [EraserCode] section
     * @param [section] the selected [EraserCode]
     */
    fun changeMode(section: EraserCode) {
        state.value = state.value.copy(
            section = section
        )
    }

    /**
     * Method used to handle brush size change
     * @param [radius] the newly selected brush size
     */
    fun changeRadius(radius: Float) {
        // A radius of -1 is a sentinel that only hides the brush-size preview and keeps the last
        // radius unchanged.
        if (radius == -1f) {
            state.value = state.value.copy(
                showingRadius = false
            )
            return
        }
        state.value = state.value.copy(
            drawingRadius = radius,
            showingRadius = true
        )
    }

    /**
     * Method to invalidate the view.
     */
    fun forceInvalidate() {
        // Pulses invalidateView true and then false after 100 ms, so observers see a short-lived
        // flag rather than a lasting state.
        CoroutineScope(Dispatchers.IO).launch {
            state.value = state.value.copy(
                invalidateView = true
            )
            delay(100)
            state.value = state.value.copy(
                invalidateView = false
            )
        }
    }

    /**
     * Method to run an inpainting process on the underlying bitmap with the masked regions
     * @param [activity] the MainActivity instance
     * @param [maskBitmap] the mask of the masked regions
     * @param [bitmap] the full resolution bitmap
     * @param [onDone] the callback lambda to pair the inpainting with the main ui
     */
    fun launchRepair(activity: MainActivity, maskBitmap: Bitmap?, bitmap: Bitmap?, onDone: (result: RepairProcessingResult?) -> Unit) {
        // With either bitmap missing, both loading flags are cleared and an error toast is shown,
        // but onDone is never called.
        if (bitmap == null || maskBitmap == null) {
            state.value = state.value.copy(
                processing = false,
                startProcessing = false
            )
            ToastUtility.show(activity, R.string.generic_error)
            return
        }
        LogUtility.log(this, "Repair -> ${bitmap.width}x${bitmap.height} mask ${maskBitmap.width}x${maskBitmap.height}")
        // Cleared before returning, so a second update pass within the startProcessing pulse does not launch a second repair.
        state.value = state.value.copy(
            processing = true,
            startProcessing = false
        )
        viewModelScope.launch(Dispatchers.IO) {
            delay(200)
            // Any exception from inpainting or saving shows a toast and yields null. A null result
            // bitmap also yields null, but without a toast.
            val repairResult = try {
                // Progress is reported through loadingCallback, which does nothing until
                // initLoadingDone has set it.
                val resultBitmap = OnnxUtility.repairImage(activity, maskBitmap, bitmap) { loadingCallback(true, it) }

                if (resultBitmap != null) {
                    val fileUri: Uri = ImageUtility.saveFinalImage(resultBitmap, StorageUtils.getSnapshotTmpImageUri(activity))
                    delay(100)
                    // The preview is saved at a target width of 450 and comes back with its uri
                    // and aspect ratio.
                    val (previewUri, previewAspectRatio) = ImageUtility.saveImageForMontage(
                        context = activity,
                        imageUri = fileUri,
                        maxDimension = 450,
                        targetBitmap = resultBitmap
                    )
                    RepairProcessingResult(
                        resultBitmap,
                        fileUri,
                        previewUri,
                        previewAspectRatio
                    )
                } else null
            } catch (exception: Exception) {
                exception.printStackTrace()
                ToastUtility.show(activity, R.string.generic_repair_error)
                null
            }
            delay(200)
            // processing is cleared on success and on failure, and before onDone runs, so the
            // caller never receives a result while still in the loading state.
            withContext(Dispatchers.Main) {
                state.value = state.value.copy(
                    processing = false
                )
            }
            onDone(repairResult)
        }
    }

    /**
     * Method to invalidate the view during inpainting happening
     */
    fun startingInpaint() {
        // Same pulse pattern: startProcessing stays true for only 100 ms.
        viewModelScope.launch {
            state.value = state.value.copy(
                startProcessing = true
            )
            delay(100)
            state.value = state.value.copy(
                startProcessing = false
            )
        }
    }

    /**
     * Keeps the result of the last repair pass, read when the repair edits are finished
     * @param [result] the [RepairProcessingResult] of the pass, or null if it failed
     */
    fun setSegmentationResult(result: RepairProcessingResult?) {
        state.value = state.value.copy(processingResult = result)
    }

    // ********************************************************************************
    // SEGMENTATION

    private var loadingCallback: (Boolean, Int?) -> Unit = { _, _ -> }

    val segmentationState = mutableStateOf(SegmentationState())

    /**
     * Method to check the underlying bitmap segmentation
     * @param [context] the application context
     * @param [baseUri] the uri of the bitmap for repair
     */
    fun checkForSubjects(context: Context, baseUri: Uri) {
        CoroutineScope(Dispatchers.IO).launch {
            // searchingResults is cleared only by the onDone or onError callbacks, so it stays true if
            // neither is ever called.
            state.value = state.value.copy(searchingResults = true)
            SubjectSegmentationUtility.instance.processImage(
                context = context,
                uri = baseUri,
                callback = this@RepairViewModel
            )
        }
    }

    /**
     * Method to pass the loading callback to the view model
     * @param [callback] the loading callback
     */
    fun initLoadingDone(callback: (Boolean, Int?) -> Unit) {
        // This replaces the no-op default, so progress and completion reports reach the UI only
        // after this call.
        loadingCallback = callback
    }

    override fun onDone(result: SubjectSegmentationResult) {
        LogUtility.log(this, "Result from segmentation -> $result")
        // The new SegmentationState is published before its paths are built. searchingResults stays
        // true until initPaths has finished.
        segmentationState.value = SegmentationState(result)
        CoroutineScope(Dispatchers.IO).launch {
            segmentationState.value.initPaths()
            loadingCallback(false, null)
            state.value = state.value.copy(searchingResults = false)
        }
    }

    override fun onError() {
        // Ends loading and segmentation just as onDone does, but segmentationState keeps its
        // previous value.
        loadingCallback(false, null)
        state.value = state.value.copy(searchingResults = false)
    }

    /**
     * Method used to select a subject for addition to the repair [androidx.compose.ui.graphics.Path] list
     * @param [hashCode] the hashCode of the segmentation subject
     */
    fun addSubjectToRepairView(hashCode: Int) {
        // Subjects are matched by hashCode among those with a path (paths and subjects share
        // indexes). An unknown value gives -1 and leaves the state
        // untouched.
        val selectedPathIndex = segmentationState.value.subjects.indexOfFirst { it.hashCode() == hashCode }
        if (selectedPathIndex != -1) {
            viewModelScope.launch {
                // addingPath and addingPathId are set for only 50 ms and then reset to null and
                // -1, so the view must consume the selection within that window.
                state.value = state.value.copy(
                    addingPath = segmentationState.value.getPathWithIndex(selectedPathIndex),
                    addingPathId = selectedPathIndex
                )
                delay(50)
                state.value = state.value.copy(
                    addingPath = null,
                    addingPathId = -1
                )
            }
        }
    }
}
