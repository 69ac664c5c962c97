/*
 * Downloads the on-device model module through Google Play services and then runs ML Kit subject
 * segmentation on an image given by URI. init starts the module install and feeds download
 * progress and completion into modelIsAvailable, a Compose state the UI can observe. processImage
 * refuses to run until that state reports the model as usable. The shared companion instance ties
 * the two together, so init must have been called on the same object and have succeeded before
 * processImage does any work.
 */
package com.evnolia.photomontage.feature_montage.utility

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

import com.evnolia.photomontage.R
import com.google.android.gms.common.moduleinstall.InstallStatusListener
import com.google.android.gms.common.moduleinstall.ModuleInstall
import com.google.android.gms.common.moduleinstall.ModuleInstallRequest
import com.google.android.gms.common.moduleinstall.ModuleInstallStatusUpdate
import com.google.android.gms.tflite.java.TfLite
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.segmentation.subject.SubjectSegmentation
import com.google.mlkit.vision.segmentation.subject.SubjectSegmenterOptions

import kotlin.Pair

/**
 * Helper class to perform an automatic subject segmentation
 */
class SubjectSegmentationUtility {

    /**
     * First is whether segmentation may run. Second is a download percentage from 0 to 100. It is
     * set to 100 once the module is known to be installed and reset to 0 on an install failure.
     */
    var modelIsAvailable: MutableState<Pair<Boolean, Int>> = mutableStateOf(Pair(false, 0))

    fun init(context: Context) {
        val moduleInstallClient = ModuleInstall.getClient(context)
        val optionalModuleApi = TfLite.getClient(context)

        class ModuleInstallProgressListener : InstallStatusListener {

            override fun onInstallStatusUpdated(update: ModuleInstallStatusUpdate) {
                val progressInfo = update.progressInfo
                if (progressInfo != null) {
                    // Multiplying before dividing keeps the Long division from truncating to zero:
                    // 250 of 1000 bytes gives 25000 / 1000 = 25.
                    val progressPercent = (progressInfo.bytesDownloaded * 100 / progressInfo.totalBytesToDownload).toInt()
                    modelIsAvailable.value = Pair(false, progressPercent)
                    LogUtility.log(this, "Subject segmentation model downloading: $progressPercent")
                }
                // Only a completed install marks the model usable. Cancelled and failed installs
                // keep the last progress pair. In all three cases the listener is removed, so
                // later updates no longer change the state.
                if (isTerminateState(update.installState)) {
                    if (update.installState == ModuleInstallStatusUpdate.InstallState.STATE_COMPLETED) {
                        modelIsAvailable.value = Pair(true, 100)
                    }
                    moduleInstallClient.unregisterListener(this)
                }
            }

            fun isTerminateState(state: Int): Boolean {
                return state == ModuleInstallStatusUpdate.InstallState.STATE_CANCELED || state == ModuleInstallStatusUpdate.InstallState.STATE_COMPLETED || state == ModuleInstallStatusUpdate.InstallState.STATE_FAILED
            }
        }

        val moduleInstallProgressListener = ModuleInstallProgressListener()
        val moduleInstallRequest = ModuleInstallRequest.newBuilder().addApi(optionalModuleApi).setListener(moduleInstallProgressListener).build()
        // If the module is already installed, this branch marks it available directly. A fresh
        // download is marked available by the listener instead, once it reaches the completed
        // state.
        moduleInstallClient.installModules(moduleInstallRequest).addOnSuccessListener {
            if (it.areModulesAlreadyInstalled()) {
                LogUtility.log(this, "Subject segmentation model present!")
                modelIsAvailable.value = Pair(true, 100)
            }
        }.addOnFailureListener {
            LogUtility.log(this, "Subject segmentation failure")
            modelIsAvailable.value = Pair(false, 0)
        }
    }

    /**
     * Returns true when the segmentation request was started, not when it finished; the outcome
     * arrives later through callback.onDone or callback.onError. A false return shows a toast and
     * never calls the callback. That happens when the model is unavailable, or when an exception
     * is thrown while reading the URI or building the client.
     */
    fun processImage(context: Context, uri: Uri, callback: SegmentImageCallback): Boolean {
        if (modelIsAvailable.value.first) {
            try {
                val image = InputImage.fromFilePath(context, uri)
                val segmenter = SubjectSegmentation.getClient(SubjectSegmenterOptions.Builder().enableMultipleSubjects(SubjectSegmenterOptions.SubjectResultOptions.Builder().enableSubjectBitmap().build()).build())
                segmenter.process(image).addOnSuccessListener {
                    LogUtility.log(this, "Segmentation DONE")
                    callback.onDone(it)
                }.addOnFailureListener {
                    LogUtility.log(this, "Segmentation ERROR $it")
                    ToastUtility.show(context, R.string.segmentation_model_not_found)
                    callback.onError()
                }.addOnCanceledListener {
                    LogUtility.log(this, "Segmentation CANCELLED")
                    callback.onError()
                }.addOnCompleteListener {
                    segmenter.close()
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
                ToastUtility.show(context, R.string.generic_error)
                return false
            }
            return true
        } else {
            ToastUtility.show(context, R.string.segmentation_model_not_found)
            return false
        }
    }

    companion object {
        val instance = SubjectSegmentationUtility()
    }
}
