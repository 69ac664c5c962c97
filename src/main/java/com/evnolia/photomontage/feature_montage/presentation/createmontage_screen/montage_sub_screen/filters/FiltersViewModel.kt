package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.filters

import android.app.Application
import android.content.Context

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.SavedStateHandle

import com.evnolia.photomontage.R
import com.evnolia.photomontage.feature_montage.domain.models.AdjustProprietiesModel
import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel
import com.evnolia.photomontage.feature_montage.presentation.MainActivity
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.filters.view.FilterImageProprietySection
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.EditingFilterState
import com.evnolia.photomontage.feature_montage.utility.ImageUtility
import com.evnolia.photomontage.feature_montage.utility.LogUtility
import com.evnolia.photomontage.feature_montage.utility.SegmentImageCallback
import com.evnolia.photomontage.feature_montage.utility.SegmentationState
import com.evnolia.photomontage.feature_montage.utility.SegmentationViewModel
import com.evnolia.photomontage.feature_montage.utility.SubjectSegmentationUtility
import com.evnolia.photomontage.feature_montage.utility.ToastUtility
import com.google.mlkit.vision.segmentation.subject.Subject
import com.google.mlkit.vision.segmentation.subject.SubjectSegmentationResult

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * ViewModel for filters editing screen
 * @constructor ([savedStateHandle], [application])
 */
@HiltViewModel
class FiltersViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    application: Application,
) : SegmentationViewModel(application), SegmentImageCallback {

    /**
     * State for the filter editing tab
     */
    private val _state = mutableStateOf(
        FiltersScreenState()
    )
    val state: State<FiltersScreenState> = _state

    /**
     * State for the filter values
     */
    val stateEditing = mutableStateOf(EditingFilterState())

    /**
     * Set up the bitmap used for filters
     * @param overlay
     * @param forceBitmap reload the bitmap even for the same editing
     */
    private fun initBitmapForFilters(overlay: WorkOpModel, forceBitmap: Boolean = false) {
        // Overlays that should have no bitmap leave stateEditing untouched.
        if (overlay.shouldHaveBitmap()) {
            // Both checks below read this one snapshot, taken before either branch writes
            // stateEditing.
            val stateEditingCopy = stateEditing.value
            LogUtility.log(
                this@FiltersViewModel,
                "Reloading bitmap for filters? ${stateEditingCopy.bitmap == null} $forceBitmap ;; ${stateEditingCopy.id} ${overlay.timestamp.time} ${overlay.operation}"
            )

            // Different editing, refresh!
            if (overlay.timestamp.time != stateEditingCopy.id) {
                // The overlay timestamp serves as the editing id, so a different overlay replaces
                // both the bitmap and the id.
                stateEditing.value = stateEditing.value.copy(
                    bitmap = overlay.retrieveOriginalBitmap(),
                    id = overlay.timestamp.time
                )
            }
            // Bitmap missing or reload forced
            else if (stateEditingCopy.bitmap == null || forceBitmap) {
                LogUtility.log(
                    this@FiltersViewModel,
                    "Reloaded bitmap for filters ${stateEditingCopy.bitmap == null} $forceBitmap ;; ${stateEditingCopy.id} ${overlay.timestamp.time} ${overlay.operation}"
                )
                // Same overlay: the id is kept and only the bitmap is reloaded.
                stateEditing.value = stateEditing.value.copy(
                    bitmap = overlay.retrieveOriginalBitmap(),
                )
            }
        }
    }

    /**
     * Change the current section, reloading thumbnail and bitmap when the new section needs them
     * @param newState
     * @param baseOverlay
     * @param onDone
     */
    fun changeSection(
        newState: FiltersScreenState,
        baseOverlay: WorkOpModel? = null,
        onDone:(() -> Unit)? = null
    ) {
        // Assigned before the thumbnail work launched below, which copies whatever _state holds;
        // the saved default edits loaded for the property section are kept.
        _state.value = newState.copy(savedImageEditDefault = _state.value.savedImageEditDefault)

        // Only the filters section, changing the selected image part, or the ALL sub section
        // reload the thumbnail and bitmap; any other change only swaps the state.
        if (newState.section == FiltersScreenSection.FILTERS ||
            newState.cuttingImageSelection == FilterImageProprietySection.CHANGING_SELECTED ||
            newState.propertySubSection == FiltersPropertySubSection.ALL
        ) {

            CoroutineScope(Dispatchers.IO).launch {
                baseOverlay?.let {

                    // Without a thumbnail uri nothing is loaded, refreshFilters stays unchanged and
                    // onDone is never called.
                    if (baseOverlay.hasThumbUri()) {
                        _state.value = _state.value.copy(
                            refreshFilters = true
                        )
                        _state.value.thumbBitmap = ImageUtility.loadBaseBitmap(
                            path = baseOverlay.thumbRenderingUri!!.path!!
                        )

                        LogUtility.log(
                            this,
                            "initBitmapForFilters is been called now: "
                        )

                        // A reload is forced only for the filters section or the ALL sub section;
                        // for CHANGING_SELECTED alone the bitmap is reloaded only when the editing
                        // id differs or the bitmap is missing.
                        initBitmapForFilters(
                            overlay = baseOverlay,
                            forceBitmap = newState.section == FiltersScreenSection.FILTERS ||
                                    newState.propertySubSection == FiltersPropertySubSection.ALL
                        )
                        delay(200)
                        _state.value = _state.value.copy(
                            refreshFilters = false
                        )

                        // Runs on the IO dispatcher, 200 ms after refreshFilters is cleared, so a
                        // callback that touches the UI must switch threads itself.
                        onDone?.let {
                            delay(200)
                            it()
                        }
                    }
                }
            }
        }
    }

    /**
     * Current section selected by the user (bottom bar)
     * @return FiltersScreenSection
     */
    fun currentSection(): FiltersScreenSection {
        return state.value.section
    }

    /**
     * Current property sub section selected by the user
     * @return FiltersPropertySubSection
     */
    fun currentPropertySubSection(): FiltersPropertySubSection {
        return state.value.propertySubSection
    }

    /**
     * Current property - [FilterImageProprietySection] selected by the user
     * @return FilterImageProprietySection
     */
    fun currentPropertyCuttingImageSelection(): FilterImageProprietySection {
        return state.value.cuttingImageSelection
    }
    /**
     * No-op until initLoadingDone is called, so segmentation results arriving earlier report to
     * nobody.
     */
    private var loadingDone: (Boolean) -> Unit = {}

    /**
     * Load default image edit, defaulted from datastore
     * @param context
     */
    fun loadDefaultImageEdit(context: MainActivity) {

        CoroutineScope(Dispatchers.IO).launch {

            // first() reads a single snapshot of the stored settings; later datastore changes are
            // not observed here. It is read before _state, so a section change meanwhile is kept.
            val savedAdjustProprieties = context.dataStore().data.first().savedAdjustProprieties
            _state.value = _state.value.copy(
                savedImageEditDefault = savedAdjustProprieties
            )

            delay(200)
        }
    }

    /**
     * Save current image edits setup as default
     * @param context
     * @param adjustProprieties
     */
    fun saveCurrentAdjustImageEdits(
        context: MainActivity,
        adjustProprieties: AdjustProprietiesModel
    ) {

        CoroutineScope(Dispatchers.IO).launch {

            LogUtility.log(
                this,
                "Saving new default edits -> $adjustProprieties"
            )

            // The screen state takes the new values before they are written to the datastore.
            _state.value = _state.value.copy(
                savedImageEditDefault =  adjustProprieties
            )

            delay(200)

            // If existing data, override
            context.dataStore().updateData { settings ->
                settings.copy(
                    savedAdjustProprieties = adjustProprieties
                )
            }
            // Toasts must be shown on the main thread; this one follows only after updateData
            // returns.
            withContext(Dispatchers.Main) {
                ToastUtility.show(
                    context = context,
                    id = R.string.saved_image_edits_message
                )
            }
        }
    }

    /**
     * Reload the original bitmap for the edits after a short pause
     * @param baseOverlay
     */
    fun refreshEdits(baseOverlay: WorkOpModel) {

        CoroutineScope(Dispatchers.IO).launch {

            _state.value = _state.value.copy(
                refreshFilters = true
            )

            // refreshFilters stays true for the whole 1000 ms pause before the bitmap is reloaded.
            delay(1000)

            stateEditing.value = stateEditing.value.copy(
                bitmap = baseOverlay.retrieveOriginalBitmap()
            )

            _state.value = _state.value.copy(
                refreshFilters = false
            )
        }
    }

    // Just to wait on result
    fun initLoadingDone(callback: (Boolean) -> Unit) {
        loadingDone = callback
    }

    override fun onDone(result: SubjectSegmentationResult) {
        LogUtility.log(
            this@FiltersViewModel,
            "Result from segmentation -> $result"
        )
        segmentationState.value = SegmentationState(result)

        CoroutineScope(Dispatchers.IO).launch {
            // loadingDone(true) is sent only after initPaths returns, so listeners see the paths
            // ready.
            segmentationState.value.initPaths(
                includeBorder = false
            )
            loadingDone(true)
        }
    }

    override fun onError() {
        // Failure leaves segmentationState as it was and only reports false.
        loadingDone(false)
    }

    fun checkSubject(context: Context, baseOverlay: WorkOpModel) {
        // Without an original uri no segmentation starts and loadingDone is never called; only the
        // generic error toast is shown.
        if (baseOverlay.originalUri != null) {

            SubjectSegmentationUtility.instance.processImage(
                context,
                baseOverlay.originalUri!!,
                this@FiltersViewModel
            )
        }
        else {
            ToastUtility.show(
                context = context,
                id = R.string.generic_error
            )
        }
    }

    /**
     * Adding segmentation in a immutable var \o/
     * @param subject
     */
    fun addCutImagePath(subject: Subject) {

        CoroutineScope(Dispatchers.IO).launch {
            delay(200)
            // Applied 200 ms later, so a resetSegmentationAdding issued sooner is overwritten by
            // this copy.
            segmentationState.value = segmentationState.value.copy(
                addingTargetPath = subject
            )
        }
    }

    /**
     * Finish segmentation adding
     */
    fun resetSegmentationAdding() {

        segmentationState.value = segmentationState.value.copy(
            addingTargetPath = null
        )
    }

    /**
     * Setup for changing what to apply the filter on
     * @param value FilterImageProprietySection
     */
    fun setCuttingImageSelection(value: FilterImageProprietySection) {
        _state.value = _state.value.copy(
            cuttingImageSelection = value
        )
    }
}
