/*
 * Enhances one image off the main thread while reporting a simulated progress percentage.
 * launchEnhance starts two coroutines: a ticker that sends rising percentages to the callback set
 * by initLoadingPercentage, and a worker. The worker enhances with the mode set by changeMode,
 * saves the image and a thumbnail, and passes an EnhanceResult to onDone. It then stops the
 * ticker, posts 100 and clears loading after a pause.
 */
package com.evnolia.photomontage.feature_montage.presentation.createmontage_screen.montage_sub_screen.enhance

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope

import com.evnolia.photomontage.R
import com.evnolia.photomontage.feature_montage.utility.ImageUtility
import com.evnolia.photomontage.feature_montage.utility.OpencvUtility
import com.evnolia.photomontage.feature_montage.utility.StorageUtils
import com.evnolia.photomontage.feature_montage.utility.ToastUtility

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EnhanceViewModel @Inject constructor(
        savedStateHandle: SavedStateHandle,
        application: Application
) : AndroidViewModel(application) {

        private var updateProgressJob: Job? = null

        val state: MutableState<EnhanceScreenState> = mutableStateOf(EnhanceScreenState())

        /**
         * Receives a flag and a percentage: the ticker always sends true, and the final call sends
         * whether enhancement succeeded.
         */
        private var loadingCallback: (Boolean, Int) -> Unit = { _, _ ->

        }

        fun initLoadingPercentage(callback: (Boolean, Int) -> Unit){
                loadingCallback = callback
        }

        fun launchEnhance(
                bitmap: Bitmap?,
                thumbBitmapUri: Uri?,
                context: Context,
                onDone: (EnhanceResult?) -> Unit,
        ) {
                // Missing input fails at once: onDone(null) runs on the caller's thread, no ticker
                // starts and loading is never set.
                if (bitmap == null || thumbBitmapUri == null){
                        onDone(null)
                        ToastUtility.show(context, R.string.generic_error)
                        return
                }

                updateProgressJob?.cancel()
                updateProgressJob = viewModelScope.launch(Dispatchers.IO) {
                        // Ticks wait 500 ms up to i = 30 and 900 ms after that, so 97 is sent
                        // after about 31 × 0.5 + 66 × 0.9 ≈ 75 s; the ticker never goes above 97,
                        // which leaves 100 to the worker.
                        for (i in 0..97){
                                // Returns once completion has cancelled this job; cancelling
                                // also ends the loop through delay.
                                if (!isActive){
                                        return@launch
                                }
                                loadingCallback(true, i)
                                delay(500)
                                if (i > 30){
                                        delay(400)
                                }
                        }
                }

                viewModelScope.launch(Dispatchers.IO) {

                        state.value = state.value.copy(loading = true)
                        delay(200)

                        // The mode is read after the 200 ms delay, so a changeMode call made in
                        // that window still applies.
                        val enhanceBitmap = OpencvUtility.autoEnhanceImage(state.value.mode, bitmap, ImageUtility.loadBaseBitmap(thumbBitmapUri.path!!))

                        if (enhanceBitmap != null) {

                                val uri = ImageUtility.saveFinalImage(
                                        enhanceBitmap,
                                        StorageUtils.getSnapshotTmpImageUri(context)
                                )

                                delay(100)

                                //Save thumb image
                                val result = ImageUtility.saveImageForMontage(
                                        context,
                                        uri,
                                        450
                                )
                                // On success onDone is called from the IO dispatcher, not Main, so
                                // it must not touch the UI directly.
                                onDone(EnhanceResult(enhanceBitmap, uri, result.first , result.second.toFloat()))

                        } else {
                                withContext(Dispatchers.Main) {
                                        onDone(null)
                                        ToastUtility.show(context, R.string.generic_error)
                                }
                        }

                        // The ticker is stopped before 100 is posted so a late tick cannot follow
                        // it. This runs on success and failure alike; a failure hides the overlay.
                        updateProgressJob?.cancel()
                        updateProgressJob = null
                        loadingCallback(enhanceBitmap != null, 100)

                        // Loading stays true for 1.5 s after 100 is posted, so the finished state
                        // can be shown before the flag clears.
                        delay(1500)
                        state.value = state.value.copy(loading = false)
                }
        }

        /**
         * Takes effect only for runs that have not yet read the mode.
         */
        fun changeMode(mode: EnhanceMode) {
                state.value = state.value.copy(mode = mode)
        }
}
