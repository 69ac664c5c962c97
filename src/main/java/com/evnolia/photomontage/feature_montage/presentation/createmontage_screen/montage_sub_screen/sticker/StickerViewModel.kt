/*
 * Backs the sticker sub-screen of montage creation: it holds the screen section state (exposed
 * read-only), the filter-editing bitmap state and the view size config. changeSection picks the
 * section from the selected overlay's type, and on a fresh tap loads the overlay's thumbnail and
 * filter bitmap in a cancellable background job. It also runs subject segmentation with itself as
 * the callback: onDone stores the result in the inherited segmentationState, builds its paths off
 * the main thread, then reports through the listener set by initLoadingDone. initLoadingDone must
 * therefore be called before checkSubject, or the outcome is dropped by the default no-op.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker

import android.app.Application
import android.content.Context
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.SavedStateHandle
import com.evnolia.photomontage.R
import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel
import com.evnolia.photomontage.feature_montage.utility.ImageUtility
import com.evnolia.photomontage.feature_montage.utility.LogUtility
import com.evnolia.photomontage.feature_montage.utility.SegmentImageCallback
import com.evnolia.photomontage.feature_montage.utility.SegmentationState
import com.evnolia.photomontage.feature_montage.utility.SegmentationViewModel
import com.evnolia.photomontage.feature_montage.utility.SubjectSegmentationUtility
import com.evnolia.photomontage.feature_montage.utility.ToastUtility
import com.google.mlkit.vision.segmentation.subject.Subject
import com.google.mlkit.vision.segmentation.subject.SubjectSegmentationResult
import javax.inject.Inject
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

class StickerViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle, application: Application
) : SegmentationViewModel(application),
    SegmentImageCallback {


    private val innerState = mutableStateOf(StickerScreenState())
    val state: State<StickerScreenState> = innerState

    /**
     * Holds the bitmap used for filters; id is the timestamp in milliseconds of the overlay that
     * bitmap came from, or -1 after overlayDeleted.
     */
    val stateEditing = mutableStateOf(EditingFilterState())

    private var loadingDone: (Boolean) -> Unit = {}

    /**
     * Kept so a new overlay tap can cancel the previous thumbnail and filter load.
     */
    private var filterJob: Job? = null

    var viewSize: StickerViewUiConfig = StickerViewUiConfig()


    fun changeSection(
        newState: StickerScreenState, selectedOverlay: WorkOpModel? = null,
        overlaySelectedNow: Boolean = false
    ) {
        LogUtility.log(this, "Changing sticker section -> $newState $overlaySelectedNow")

        // There are three paths: no overlay applies newState as given; an already-selected overlay
        // only reacts to an EDIT_IMAGE request; a newly tapped overlay switches the section by its
        // type and reloads filters.
        if (selectedOverlay != null) {
            if (!overlaySelectedNow) {
                if (newState.section == StickerScreenSection.EDIT_IMAGE) {
                    // The checks run in order text, shape, image, and any other overlay falls to
                    // editSticker; a section other than EDIT_IMAGE leaves the state untouched
                    // here.
                    innerState.value =
                        when {
                            selectedOverlay.isText -> StickerScreenState.textSticker()
                            selectedOverlay.isShape -> StickerScreenState.shapeSticker()
                            selectedOverlay.isImage -> StickerScreenState.editImage()
                            else -> StickerScreenState.editSticker()
                        }

                    // The thumbnail is assigned into the state object just set, on an IO
                    // coroutine.
                    if (selectedOverlay.isImage || selectedOverlay.isSticker) {
                        CoroutineScope(Dispatchers.IO).launch {
                            if (selectedOverlay.hasThumbUri()) {
                                innerState.value.currentBitmapThumb =
                                    ImageUtility.loadBaseBitmap(selectedOverlay.thumbRenderingUri!!.path!!)
                            }
                        }
                    }


                }
            } else {
                LogUtility.log(this, "Changing sticker section because new overlay tapped first time...")

                // if navigation has just opened, do nothing
                if (state.value.section == StickerScreenSection.NONE) return

                // Each branch replaces the state only when the current section differs, so
                // re-tapping while already in the matching section keeps the existing state object
                // and its fields.
                if (selectedOverlay.isText && state.value.section != StickerScreenSection.TEXT)
                    innerState.value = StickerScreenState.textSticker()
                else if (selectedOverlay.isShape && state.value.section != StickerScreenSection.SHAPES)
                    innerState.value = StickerScreenState.shapeSticker()
                else if (selectedOverlay.isImage && state.value.section != StickerScreenSection.EDIT_IMAGE)
                    innerState.value = StickerScreenState.editImage()
                else if (selectedOverlay.isSticker && state.value.section != StickerScreenSection.EDIT_IMAGE)
                    innerState.value = StickerScreenState.editSticker()

                LogUtility.log(this, "Sticker tapped, value=${innerState.value.section}, so updating filters")

                // Cancelling first keeps a slower load for an earlier overlay from writing its
                // thumbnail or bitmap after the newer one.
                filterJob?.cancel()
                filterJob = viewModelScope.launch(Dispatchers.IO) {

                    innerState.value.refreshingFilters = true
                    // The 200 ms wait acts as a debounce: a second tap within it cancels this job
                    // before any bitmap is loaded.
                    delay(200)

                    if (selectedOverlay.hasThumbUri()) {
                        val thumb =
                            ImageUtility.loadBaseBitmap(selectedOverlay.thumbRenderingUri!!.path!!)
                        // The check after the blocking load discards the thumbnail if the job was
                        // cancelled during the load.
                        ensureActive()
                        innerState.value.currentBitmapThumb = thumb
                    }

                    ensureActive()
                    initBitmapForFilters(selectedOverlay)
                    ensureActive()
                    // A cancelled job never reaches this line, so the flag stays true until the
                    // job that replaced it clears it.
                    innerState.value.refreshingFilters = false

                }
            }

        } else {
            innerState.value = newState
        }

    }

    fun currentSection(): StickerScreenSection {
        return state.value.section
    }


    /**
     * A different overlay (timestamp differs from id) replaces both bitmap and id. The same
     * overlay reloads only if its bitmap was cleared. For example, with id 1000, a null bitmap and
     * an overlay timestamp of 1000, the bitmap reloads and id stays 1000.
     */
    private fun initBitmapForFilters(overlay: WorkOpModel) {
        if (overlay.shouldHaveBitmap())
            if (overlay.timestamp.time != stateEditing.value.id) {
                stateEditing.value = stateEditing.value.copy(
                    bitmap = overlay.retrieveOriginalBitmap(),
                    id = overlay.timestamp.time
                )
            } else if (stateEditing.value.bitmap == null) {
                stateEditing.value = stateEditing.value.copy(
                    overlay.retrieveOriginalBitmap()
                )
            }
    }

    fun overlayDeleted() {
        stateEditing.value = stateEditing.value.copy(bitmap = null, id = -1L)
    }

    /**
     * Listener to know when loading is done
     */
    fun initLoadingDone(callback: (result: Boolean) -> Unit) {
        loadingDone = callback
    }

    fun checkSubject(context: Context, baseOverlay: WorkOpModel) {
        // Without an originalUri only a toast is shown and neither onDone nor onError runs, so
        // loadingDone is not called.
        if (baseOverlay.originalUri != null)
            SubjectSegmentationUtility.instance
                .processImage(context, baseOverlay.originalUri!!, this)
        else
            ToastUtility.show(context, R.string.generic_error)
    }

    /**
     * The result is stored at once, but loadingDone(true) fires only after initPaths finishes on
     * IO.
     */
    override fun onDone(result: SubjectSegmentationResult) {
        LogUtility.log(this, "Result from segmentation -> $result")
        segmentationState.value = SegmentationState(result)

        viewModelScope.launch(Dispatchers.IO) {
            segmentationState.value.initPaths()
            loadingDone(true)
        }
    }

    override fun onError() {
        loadingDone(false)
    }

    fun initViewSize(config: StickerViewUiConfig) {
        this.viewSize = config
    }

    /**
     * addingTargetPath is a pulse: set after 200 ms, then cleared 50 ms later, so observers must
     * react inside that window.
     */
    fun addCutImagePath(subject: Subject) {
        CoroutineScope(Dispatchers.IO).launch {
            delay(200)
            segmentationState.value = segmentationState.value.copy(
                addingTargetPath = subject
            )
            delay(50)
            segmentationState.value = segmentationState.value.copy(
                addingTargetPath = null
            )
        }
    }


    fun userTouchingStickersView(touching: Boolean) {
        // Copying replaces the state value, which is what lets Compose observers see the change.
        innerState.value = innerState.value.copy(userInteractingWithView = touching)
    }

}
