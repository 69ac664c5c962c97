/*
 * Holds the UI state for cutting a sticker out of an image: CutImageState for the drawing tools
 * and the produced cut, and CutFilesState for the list of saved cut files. Both are Compose
 * MutableState, and each change replaces the whole value through copy. Many actions launch
 * coroutines on Dispatchers.IO and write that state when they finish. showCuttedImage takes the
 * mask bitmap from the view, saves it as a file and stores its Uri. resetCuttedImageUri and
 * manageCutImageOnDone later clear that file, or copy it to the cuts folder and then delete it.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle

import com.evnolia.photomontage.feature_montage.domain.models.WorkOpModel
import com.evnolia.photomontage.feature_montage.presentation.MainActivity
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view.CutImageCode
import com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.sticker.view.CutImageWorkView
import com.evnolia.photomontage.feature_montage.utility.ImageUtility
import com.evnolia.photomontage.feature_montage.utility.LogUtility
import com.evnolia.photomontage.feature_montage.utility.StorageUtils
import com.evnolia.photomontage.feature_montage.utility.getFile

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@HiltViewModel
class CutViewModel @Inject constructor(

    application: Application,
    savedStateHandle: SavedStateHandle,


    ) : AndroidViewModel(application) {

    /**
     * Last config passed to updateBaseViewConfig; showCuttedImage stores a copy of it with each
     * cut, so later updates do not change a cut already taken.
     */
    var baseViewConfig: StickerViewUiConfig = StickerViewUiConfig()
    /**
     * True while showCuttedImage's coroutine runs; showCuttedImage and getCuttedImage both return
     * early while it is set.
     */
    private var gettingCuttedImage: Boolean = false

    val state: MutableState<CutImageState> = mutableStateOf(CutImageState())
    fun changeMode(newMode: CutImageCode) {
        state.value = state.value.copy(mode = newMode)
    }

    val cutFilesState: MutableState<CutFilesState> = mutableStateOf(CutFilesState())

    var editingOverlay: WorkOpModel? = null


    fun initEditingOverlay(editingOverlay: WorkOpModel? = null   //inizializza la variabile interna editingOverlay
    ){
        this.editingOverlay = editingOverlay
    }


    /**
     * Clears the previous cut and deletes its file, then picks the starting tool: ERASE normally,
     * UNDO when forImageSelection is true; initialMask is kept in state for the view.
     */
    fun reset(forImageSelection: Boolean = false, initialMask: Bitmap? = null) {

        resetCuttedImageUri()
        state.value = state.value.copy(
            mode = if (!forImageSelection) CutImageCode.ERASE else CutImageCode.UNDO,
            initialMask = initialMask
        )
    }
    /**
     * Clears initialMask after a 100 ms delay; when it is already null no coroutine is started.
     */
    fun resetInitialMask() {
        if (state.value.initialMask != null) {
            CoroutineScope(Dispatchers.IO).launch {
                delay(100L)
                state.value = state.value.copy(initialMask = null)
            }
        }
    }

    /**
     * Sets gettingImage to true and back to false 100 ms later, so observers see a brief true
     * value.
     */
    fun getCuttedImage() {
        CoroutineScope(Dispatchers.IO).launch {
            if (gettingCuttedImage) return@launch
            state.value = state.value.copy(gettingImage = true)
            delay(100L)
            state.value = state.value.copy(gettingImage = false)
        }
    }

    fun changeRadius(radius: Float) {

        // -1f means hide the preview: changeRadius(-1f) only sets showingRadius to false and keeps
        // drawingRadius, while changeRadius(24f) sets drawingRadius to 24 and shows the preview.
        if (radius == -1f) {
            state.value = state.value.copy(showingRadius = false)
        } else {
            state.value = state.value.copy(
                drawingRadius = radius,
                showingRadius = true
            )
        }
    }

    fun changeOffset(offset: Float) {
        // Same -1f rule as changeRadius, and it shares the showingRadius flag with it.
        if (offset == -1f) {
            state.value = state.value.copy(showingRadius = false)
        } else {
            state.value = state.value.copy(
                drawingOffset = offset,
                showingRadius = true
            )
        }
    }


    fun showCuttedImage(context: Context, view: CutImageWorkView, loadingCallback: (Boolean) -> Unit) {

        if (gettingCuttedImage) return
        // The config is copied before the coroutine starts, so the saved cut matches the view at
        // the moment of the call.
        val viewConfig = baseViewConfig.copy()

        gettingCuttedImage = true

        CoroutineScope(Dispatchers.IO).launch {
            try {
                loadingCallback(true)
                delay(800L)


                // A null mask throws here and goes to the catch branch, which clears
                // cuttedImageUri.
                val bitmapMask = view.getBitmapMask()!!
                // Only the Uri, the first item of the returned pair, is stored.
                val fileUri = ImageUtility.saveImageForMontage(context, bitmapMask.bitmap, 1700)
                state.value = state.value.copy(
                    gettingImage = false,
                    cuttedImageUri = fileUri.first,
                    cutCoordinates = bitmapMask.coordinates,
                    cutBitmap = bitmapMask.bitmap,
                    cutImageViewConfig = viewConfig
                )


            } catch (e: Exception) {
                e.printStackTrace()
                state.value = state.value.copy(
                    gettingImage = false,
                    cuttedImageUri = null
                )
            }
            // Runs after both the success and the failure path, so the loading indicator and the
            // guard flag are reset either way; the callback is invoked on an IO thread.
            loadingCallback(false)
            gettingCuttedImage = false
        }
    }

    fun resetCuttedImageUri(deletingFile: Boolean = true) {
        CoroutineScope(Dispatchers.IO).launch {
            // The Uri is read before state is cleared, so its file can still be deleted
            // afterwards.
            val uri = state.value.cuttedImageUri
            state.value = state.value.copy(
                gettingImage = false,
                cuttedImageUri = null
            )
            if (deletingFile){
                uri?.path?.let { it.getFile() }?.delete()
            }
        }
    }

    fun touchingView(touching: Boolean) {
        state.value = state.value.copy(
            showingRadius = false,
            touching = touching
        )
    }

    /**
     * First shows an empty list with loading set to true and reads savingCutImages once from
     * DataStore, then lists the cuts directory 400 ms later.
     */
    fun loadCuts(context: MainActivity) {
        CoroutineScope(Dispatchers.IO).launch {

            cutFilesState.value = cutFilesState.value.copy(
                loadedCuts = emptyList(),
                loading = true,
                savingCutImages = context.dataStore().data.first().savingCutImages
            )

            delay(400L)

            // The value is read again after the delay, so changes made meanwhile, such as
            // savingCuts, are not overwritten.
            val _state = cutFilesState.value
            cutFilesState.value = _state.copy(
                loadedCuts = (StorageUtils.getCutsDir(context)).getFile().listFiles()?.toList() ?: emptyList(),
                loading = false
            )
        }
    }


    fun savingCuts(context: MainActivity, value: Boolean?) {
        CoroutineScope(Dispatchers.IO).launch {
            // A null value toggles the current flag, and any other value sets it directly; UI
            // state changes before DataStore persists it.
            val _saving = value ?: !cutFilesState.value.savingCutImages

            cutFilesState.value = cutFilesState.value.copy(
                savingCutImages = _saving
            )

            context.dataStore().updateData {
                it.copy(
                    savingCutImages = _saving
                )
            }
        }
    }

    fun manageCutImageOnDone(context: Context, uri: Uri, saving: Boolean) {        //cancella i file temporanei
        CoroutineScope(Dispatchers.IO).launch {
            // When saving, the temporary file is copied to a new cut location, overwriting it; the
            // copy finishes before the delete below because both run in the same coroutine.
            if (saving) {
                uri.path?.let { it.getFile() }?.let { f ->  //f è il file temporaneo
                    (StorageUtils.getNewCutImageUri(context).path!!).getFile().let { file ->
                        f.copyTo(file, overwrite = true)
                    }
                }
            }

            uri.path?.let { it.getFile() }?.delete()
        }
    }

    fun deleteCutImage(mainActivity: MainActivity, path: String) {
        CoroutineScope(Dispatchers.IO).launch {
            path.getFile().delete()
            // loadCuts starts its own coroutine, so the list refreshes after this deletion.
            loadCuts(mainActivity)
        }
    }

    fun toggleMaskColor() {
        // Cycles through null, WHITE, RED, GREEN and back to null; any other color also goes to
        // null.
        when (state.value.maskColor) {
            null -> {
                state.value = state.value.copy(
                    maskColor = Color.WHITE
                )
            }
            Color.WHITE -> {
                state.value = state.value.copy(
                    maskColor = Color.RED
                )
            }
            Color.RED -> {
                state.value = state.value.copy(
                    maskColor = Color.GREEN
                )
            }
            else -> {
                state.value = state.value.copy(
                    maskColor = null
                )
            }
        }
    }

    fun toggleShowingDrawingRadius() {
        state.value = state.value.copy(
            showingDrawingRadius = !state.value.showingDrawingRadius
        )
    }

    fun updateBaseViewConfig(config: StickerViewUiConfig) {
        LogUtility.log(this, "Base view renderingSize -> $config")
        baseViewConfig = config
    }

}
