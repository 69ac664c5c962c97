/*
 * Runs a denoise pass on a bitmap away from the main thread and reports its progress to the
 * screen. launchDenoise sets loading, passes the selected mode and bitmap to OpencvUtility, saves
 * the full result and a reduced copy, then calls onDone. For modes other than FAST, a separate
 * coroutine sends simulated percentages through the callback that initLoadingPercentage
 * registered. changeMode replaces the mode in state.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.denoise

import android.app.Application
import android.content.Context
import android.graphics.Bitmap

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle

import com.evnolia.photomontage.R
import com.evnolia.photomontage.feature_montage.utility.ImageUtility
import com.evnolia.photomontage.feature_montage.utility.OpencvUtility
import com.evnolia.photomontage.feature_montage.utility.StorageUtils
import com.evnolia.photomontage.feature_montage.utility.ToastUtility

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@HiltViewModel
class DenoiseViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    application: Application
): AndroidViewModel(application)
{

    /**
     * This default does nothing, so progress updates are lost until initLoadingPercentage
     * registers a callback.
     */
    private var loadingCallback : (loading: Boolean, percentage: Int) -> Unit = {_,_ -> }
    fun initLoadingPercentage(callback: (loading: Boolean, percentage: Int) -> Unit) {
        loadingCallback = callback
    }
    private var updateProgressJob : Job? = null

    val state: MutableState<DenoiseScreenState> = mutableStateOf(DenoiseScreenState())


    fun launchDenoise(
        bitmap: Bitmap?,
        context: Context,
        onDone: (DenoiseResult?) -> Unit
    ){

        if(bitmap == null) {
            onDone(null)
            ToastUtility.show(context, R.string.generic_error)
            return
        }

        if(state.value.mode != DenoiseMode.FAST) {
            // Cancelling any earlier ticker stops two runs from sending competing percentages.
            updateProgressJob?.cancel()
            updateProgressJob = CoroutineScope(Dispatchers.IO).launch {
                //simulate progress
               for(i in 0..97){
                   if(!isActive) break
                   loadingCallback(true, i)
                   delay(800)
                   // Ticks 0 to 20 take 0.8 s each and later ticks take 1.3 s, so reaching 97
                   // takes 21×0.8 + 77×1.3 ≈ 116.9 s unless the run finishes first and cancels the
                   // ticker.
                   if(i > 20) delay(500)
               }
            }
        }

        CoroutineScope(Dispatchers.IO).launch {
            state.value = state.value.copy(loading = true)

            delay(200)

            // The mode is read here, after the delay, not when the call was made.
            val result = OpencvUtility.denoiseImage(state.value.mode, bitmap)

            // On failure, onDone and the toast run on the main thread; on success, onDone is
            // called from the IO thread.
            if(result == null) withContext(Dispatchers.Main) {
                onDone(null)
                ToastUtility.show(context, R.string.generic_error)
            } else {
                val imageUriFull = ImageUtility.saveFinalImage(result, StorageUtils.getSnapshotTmpImageUri(context))
                delay(100)
                val (imageUriReduced,scale) = ImageUtility.saveImageForMontage(context, imageUriFull, 450)
                onDone(DenoiseResult(result, imageUriFull, imageUriReduced, scale))
            }

            // This runs on both success and failure. It stops the ticker, shows 100 (or, after a
            // failure, hides the loading overlay), then holds for 1.5 s before clearing loading.
            updateProgressJob?.cancel()
            updateProgressJob = null
            loadingCallback(result != null, 100)
            delay(1500)
            state.value = state.value.copy(loading = false)
        }
    }

    /**
     * A run checks the mode at launch to decide on the ticker and reads it again after its 200 ms
     * delay. A change made in that window alters the algorithm used but not whether the ticker
     * runs.
     */
    fun changeMode(mode : DenoiseMode){
        state.value = state.value.copy(mode = mode)
    }

}
