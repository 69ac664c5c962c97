package com.evnolia.photomontage

import android.app.Application

import com.evnolia.photomontage.feature_montage.utility.StorageUtils
import com.evnolia.photomontage.feature_montage.utility.SubjectSegmentationUtility
import com.evnolia.photomontage.feature_montage.utility.UserSubscriptionUtility

import dagger.hilt.android.HiltAndroidApp

import org.opencv.android.OpenCVLoader

/**
 * Hilt generates the application-level component from this class, so the injected bindings in
 * AppModule are only available once this Application is in use.
 */
@HiltAndroidApp
class PhotoMontageApp : Hilt_PhotoMontageApp() {
    /**
     * Every step here runs synchronously on the main thread before any activity starts, so slow
     * copies delay app launch.
     */
    override fun onCreate() {
        super.onCreate()

        // init opencv library
        OpenCVLoader.initLocal()
        // load user subscription data
        UserSubscriptionUtility.getInstance().loadSubStats(this)

        // create directories for app files
        StorageUtils.createAppFolders(applicationContext)

        // copy fonts in app dir
        StorageUtils.moveFontsToAppDir(this)

        // copy models in app dir
        StorageUtils.moveModelsToAppDir(this)

        // copy shaders in app dir
        StorageUtils.moveShadersToAppDir(this)

        // remove temporary files from storage
        StorageUtils.deleteTmpFiles(this)

        // init subject segmentation
        SubjectSegmentationUtility.instance.init(applicationContext)
    }
}
